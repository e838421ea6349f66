/*
 * Renders Firebase chat messages into a list, with one layout for the local role's own messages
 * and another for everyone else's. getView picks the layout by comparing each message's user with
 * NPChatActivity.getRoleID, inflates a fresh row every time and hands it to populateView.
 * populateView fills in the text, the user and an HH:mm time. It shows a date header only on the
 * first row or where the month and day differ from the previous row.
 */
package com.aldatia.chat_three;

import android.app.Activity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.Query;

public class NPMessageAdapter extends FirebaseListAdapter<NPChatMessage> {


    private Activity activity;
    private NPChatMessage chatMessage;
    private NPChatMessage PreChatMessage;
    private String textmessage_text = "message_text";
    private String textmessage_user = "message_user";
    private String textmessage_time = "message_time";
    private String textdate = "dateText";

    /**
     * The activity must be an NPChatActivity, since getView casts it to read the role.
     */
    public NPMessageAdapter(Activity activity, Class<NPChatMessage> modelClass, int modelLayout, Query ref) {
        super(activity, modelClass, modelLayout, ref);
        this.activity = activity;
    }

    @Override
    protected void populateView(View v, NPChatMessage model, int position) {

        TextView messageText = (TextView)v.findViewById(v.getResources().getIdentifier(textmessage_text, "id", v.getContext().getPackageName()));
        TextView messageUser = (TextView)v.findViewById(v.getResources().getIdentifier(textmessage_user, "id", v.getContext().getPackageName()));
        TextView messageTime = (TextView)v.findViewById(v.getResources().getIdentifier(textmessage_time, "id", v.getContext().getPackageName()));
        TextView dateText = (TextView) v.findViewById(v.getResources().getIdentifier(textdate, "id", v.getContext().getPackageName()));

        messageText.setText(model.getMessageText());
        messageUser.setText(model.getMessageUser());
        messageTime.setText(android.text.format.DateFormat.format("HH:mm",
                model.getMessageTime()));

        chatMessage = getItem(position);
        // The first row always shows its full date header.
        if(position == 0){

            dateText.setText(DateFormat.format("yyy-MM-dd", model.getMessageTime()));
        }else{

            PreChatMessage = getItem(position - 1);
            String nowDate = DateFormat.format("MM-dd", chatMessage.getMessageTime()).toString();
            String lastDate = DateFormat.format("MM-dd", PreChatMessage.getMessageTime()).toString();

            // Compares month and day with the previous message; e.g. rows at 23:59 on 01-05 and
            // 00:01 on 01-06 differ, so the second row keeps its header, while two rows on 01-05
            // hide it.
            if(nowDate.equals(lastDate)){

                dateText.setVisibility(View.GONE);

            }else{

                dateText.setText(DateFormat.format("yyy-MM-dd", model.getMessageTime()));

            }
                
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        int mine = this.activity.getResources().getIdentifier("np_chat_item_mine_message", "layout",  activity.getPackageName());

        int others = this.activity.getResources().getIdentifier("np_chat_item_others_message", "layout",  activity.getPackageName());

        chatMessage = getItem(position);

        // A message whose user equals the role from the launching intent uses the "mine" layout,
        // and all others use the "others" layout.
        if (chatMessage.getMessageUser().equals(((NPChatActivity) this.activity).getRoleID())) {
            view = activity.getLayoutInflater().inflate(mine, viewGroup, false);
        }else {
            view = activity.getLayoutInflater().inflate(others, viewGroup, false);
        }

        // A freshly inflated row is always passed here, so a header hidden on one row never
        // carries over to another.
        populateView(view, chatMessage, position);

        return view;
    }

    @Override
    public int getItemViewType(int position) {

        return position % 2;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

}
