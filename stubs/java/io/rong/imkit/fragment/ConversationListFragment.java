// Stand-in for the IM kit's conversation list (ConversationListFragment): lists RongIM's in-memory
// conversations; a tap opens the private chat again.
package io.rong.imkit.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class ConversationListFragment extends Fragment {
    private List<Conversation> conversations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        ListView listView = new ListView(getActivity());
        TextView empty = new TextView(getActivity());
        empty.setText("暂无会话");
        empty.setGravity(Gravity.CENTER);
        root.addView(listView);
        root.addView(empty);
        listView.setEmptyView(empty);
        // Each row here is only a plain name, while the IM kit's list also shows the portrait, the
        // latest message, its time and the unread count.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Conversation c = conversations.get(position);
                RongIM.getInstance().startPrivateChat(getActivity(), c.getTargetId(), c.getConversationTitle());
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on each return, so a chat just opened is shown first.
        RongIM im = RongIM.getInstance();
        conversations = im == null ? new ArrayList<Conversation>() : im.getRongIMClient().getConversationList();
        adapter.clear();
        for (Conversation c : conversations) adapter.add(nameOf(c));
    }

    private static String nameOf(Conversation c) {
        RongIM.UserInfoProvider provider = RongIM.getUserInfoProvider();
        UserInfo user = provider == null ? null : provider.getUserInfo(c.getTargetId());
        if (user != null && !TextUtils.isEmpty(user.getName())) return user.getName();
        return TextUtils.isEmpty(c.getConversationTitle()) ? c.getTargetId() : c.getConversationTitle();
    }
}
