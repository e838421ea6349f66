/*
 * Shows one channel's chat page: a list of its newest messages, read live from Firebase Realtime
 * Database, and an input with a send button that pushes new messages. onAttach copies role, server
 * and message count from the hosting NPChatActivity, then onCreateView reads the page's arguments
 * and wires the list and send button. Reading and sending choose the same path from BranchName and
 * BranchTag. An empty BranchName gives ServerID/ChannelTag, an empty or "0" BranchTag gives no
 * path at all, and anything else gives ServerID/ChannelTag/BranchTag. The list's Firebase listener
 * is released when the view is destroyed.
 */
package com.aldatia.chat_three;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.aldatia.auth.util.NPUtil;

public class NPChatFragment extends Fragment{

    private DatabaseReference WorldmFireRef;
    private FirebaseListAdapter<NPChatMessage> WorldAdapter;
    private ImageView WorldFab;
    private EditText  WorldInput;
    private ListView  WorldList ;
    NPChatActivity npChatMainActivity;

    private String RoleID,ServerID;
    /**
     * Copied in onAttach from the activity and passed to limitToLast to cap the messages shown.
     */
    int count;

    private String button_open_channel_chat_send = "button_open_channel_chat_send";
    private String list_of_messages = "list_of_messages";
    private String edittext_chat_message ="edittext_chat_message";

    /**
     * Page arguments set by NPChatActivity, holding ChannelTag, BranchName and BranchTag.
     */
    private Bundle bundle = null;
    
    public NPChatFragment(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Read before displayChatMessages and sendmessage, which both pick their database path
        // from these arguments.
        bundle = getArguments();
        View view =  inflater.inflate(getActivity().getResources().getIdentifier("np_chat_fragment_world", "layout", getActivity().getPackageName()), container, false);

        WorldFab = (ImageView) view.findViewById(getResources().getIdentifier(button_open_channel_chat_send, "id", getActivity().getPackageName()));
        WorldList = (ListView) view.findViewById(getResources().getIdentifier(list_of_messages, "id", getActivity().getPackageName()));
        WorldInput = (EditText) view.findViewById(getResources().getIdentifier(edittext_chat_message, "id", getActivity().getPackageName()));
        // Sends go through the default database instance, while the list reads through the URL
        // taken from the string resource in displayChatMessages.
        WorldmFireRef = FirebaseDatabase.getInstance().getReference();

        // onAttach has already run at this point, so ServerID, RoleID and count are set.
        displayChatMessages();
        sendmessage();

        WorldList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard as soon as a finger touches the message list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (getActivity().getCurrentFocus() != null && getActivity().
                            getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getActivity().

                                getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // handles taps.
                return false;
            }
        });
        
        return view;
    }

    @Override
    public void onDestroyView() {
        if (WorldAdapter != null) {
            // Stops the adapter's database listener so it no longer updates a destroyed list;
            // nulling it avoids a second cleanup.
            WorldAdapter.cleanup();
            WorldAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(Activity activity) {
        
        super.onAttach(activity);
        // The cast requires this fragment to be hosted by NPChatActivity; any other host throws
        // ClassCastException.
        NPChatActivity chatActivity = (NPChatActivity)activity;

        RoleID = chatActivity.getRoleID();
        count = chatActivity.getCount();
        ServerID = chatActivity.getServerID();
    }

    private void sendmessage(){
        WorldFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A channel without a branch writes to ServerID/ChannelTag; push() adds a new
                // uniquely keyed child for each message.
                if((bundle.getString("BranchName")).compareTo("") == 0)
                {

                    // Empty input sends nothing, but the box is cleared in either case.
                    if(!WorldInput.getText().toString().isEmpty()){
                        //send message and push to firebase
                        WorldmFireRef.child(ServerID).child(bundle.getString("ChannelTag", "err")).push().setValue(new NPChatMessage(WorldInput.getText().toString(), RoleID));

                    }
                    WorldInput.getText().clear();

                }else if((bundle.getString("BranchTag","").compareTo("") == 0) || (bundle.getString("BranchTag").compareTo("0") == 0)){

                    // Not joined: nothing is sent, a short notice is shown and the typed text is
                    // kept.
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "You've not joined the channel yet", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {

                    // A joined branch writes one level deeper, under
                    // ServerID/ChannelTag/BranchTag, matching the path the list reads.
                    if(!WorldInput.getText().toString().isEmpty()){
                        //send message and push to firebase
                        WorldmFireRef.child(ServerID).child(bundle.getString("ChannelTag", "err")).child(bundle.getString("BranchTag", "err")).push().setValue(new NPChatMessage(WorldInput.getText().toString(), RoleID));
                    }
                    WorldInput.getText().clear();

                }
            }
        });
    }

    private void displayChatMessages(){

        int layout = this.getActivity().getResources().getIdentifier("np_chat_message", "layout", this.getActivity().getPackageName());
        // Base URL for reads, taken from the "firebase_DataBaseUrl" string resource.
        String UrlPrefix =NPUtil.getStringFromXml(getActivity(),"firebase_DataBaseUrl");
        
        if((bundle.getString("BranchName")).compareTo("") == 0)
        {

            // limitToLast(count) keeps only the newest entries; with count 20 and 50 stored
            // messages, the list shows the last 20.
            WorldAdapter = new NPMessageAdapter(getActivity(), NPChatMessage.class,
                    layout, FirebaseDatabase.getInstance().getReferenceFromUrl(UrlPrefix).child(ServerID).child(bundle.getString("ChannelTag","err")).limitToLast(count));
        }else if((bundle.getString("BranchTag","").compareTo("") == 0) || (bundle.getString("BranchTag").compareTo("0") == 0)){


        }else {


            WorldAdapter = new NPMessageAdapter(getActivity(), NPChatMessage.class,
                    layout, FirebaseDatabase.getInstance().getReferenceFromUrl(UrlPrefix).child(ServerID).child(bundle.getString("ChannelTag", "err"))
                    .child(bundle.getString("BranchTag","err")).limitToLast(count));
        }

            // In the not-joined case WorldAdapter stays null, so the list gets no adapter and
            // shows nothing.
            WorldList.setAdapter(WorldAdapter);
    }
}
