package com.prinelia.agency.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.prinelia.agency.R;
import com.prinelia.agency.test.DefaultFragment;
import com.prinelia.agency.utils.BaseActivity;

import io.rong.imkit.fragment.ConversationListFragment;

/**
 * Hosts a ViewPager holding the chat conversation list. The adapter's page count is the length of
 * titles, which has one entry, so position 0 gets a ConversationListFragment created once and kept
 * in mConversationListFragment. Any other position would get a new DefaultFragment built from that
 * page's title.
 */
public class ChatActivity extends BaseActivity {
    private ViewPager mViewPager;
    private ConversationListFragment mConversationListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        setTitle("聊天");
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager()));
        // Keeps one page on each side of the current one alive; with a single page this has no
        // visible effect.
        mViewPager.setOffscreenPageLimit(1);
    }

    class PagerAdapter extends FragmentPagerAdapter {
        /**
         * Both page count and tab titles come from this array, so adding a title adds a page.
         */
        private final String[] titles = {"聊天"};

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Created on first request and cached, so every later getItem(0) returns the
                    // same instance.
                    if (mConversationListFragment == null) {
                        mConversationListFragment = new ConversationListFragment();
                    }
                    fragment = mConversationListFragment;
                    break;

                default:
                    fragment = new DefaultFragment(getPageTitle(position).toString());
                    break;
            }
            return fragment;
        }
    }

}
