/*
 * Plain serializable holder for one account record; its public fields are filled directly by
 * callers.
 */
package com.prinelia.agency.model;

import java.io.Serializable;

public class BankEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	public  long id;
	public  String type;
	public  String name;
	public  String account;
	public  String owner;
}
