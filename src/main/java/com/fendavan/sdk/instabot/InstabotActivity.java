/*
 * Shows a conversation tree as a chat. Each node's bot message is added as a balloon, and the
 * node's actions become one or two bottom buttons. Tapping a button logs analytics, then either
 * moves to a child node or leaves through an app page, a share, a link or closing. onCreate parses
 * the JSON that Instabot.show passes, marks the conversation as sent, and restores balloons and
 * the current node from a retained DataFragment. It then attaches the adapter, and applyScheme
 * styles the views and calls expandTree to render the current node. The static postAction and
 * sessionEndTrigger let callers outside the activity run one pending step each.
 */
package com.fendavan.sdk.instabot;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.fendavan.sdk.R;
import com.fendavan.sdk.RokoMobi;
import com.fendavan.sdk.analytics.Event;
import com.fendavan.sdk.analytics.RokoLogger;
import com.fendavan.sdk.http.RokoHttp;
import com.fendavan.sdk.share.RokoShare;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Main activity for Instabot. It has recyclerview to show previous messages in chat
 * One horizontal Linear layout with two buttons to choose from. Or one cancel button
 * Also theme changes are applied here
 */
public class InstabotActivity extends AppCompatActivity {

    private final static String TAG = InstabotActivity.class.getSimpleName();
    /**
     * This matches the adapter's typing animation, so the buttons appear about when the bot text
     * replaces the typing indicator.
     */
    private final static long TYPING_ANIMATION_DURATION = 1000; // in milliseconds
    /**
     * It is static so code outside this activity can run it through doPostAction once a share is
     * done. applyPostAction sets it, and it is cleared after running and in onDestroy.
     */
    private static PostAction postAction;
    /**
     * Each onCreate replaces it with a trigger bound to that instance. It fires at most once
     * before it is cleared.
     */
    private static SessionEnd sessionEndTrigger;

    /**
     * This is a nanoTime start mark, and zero means no session is being timed. Being static, it
     * outlives activity recreation, which is why onCreate sets it only when it is zero.
     */
    private static long sessionTime;
    /**
     * The start mark for this activity instance, used for the timeInApp of the Closed and
     * Completed events.
     */
    private long currentInstabotTime;
    /**
     * The objectId of the node on screen. expandTree updates it, and the analytics events report
     * it.
     */
    private long conversationNodeId;

    RecyclerViewAdapter adapter;
    List<Balloon> items = new ArrayList<>();
    Typeface messageTextFont;
    Typeface bottomButtonsFont;
    InstabotResponse.Data.MessageStyle scheme;
    InstabotResponse.Data.ConversationTree conversationTree;
    RelativeLayout rootView;
    RecyclerView recyclerView;
    LinearLayout bottomButtons;
    Button btLeft;
    Button btRight;
    Button btClose;
    ImageView delimiter;

    long conversationId;
    private DataFragment dataFragment;
    private Drawable icon;
    /**
     * Stays true until the first button tap, so events can tell the opening question from later
     * ones.
     */
    private boolean isInitialQuestion = true;
    private String questionText;

    /**
     * onCreate sets this to false when it restores from the retained fragment. The restored list
     * already holds the current node's bot balloon, and the flag stops it from being added twice.
     */
    private boolean showBotBalloon = true;
    /**
     * The node on screen. It is saved to the fragment so a recreated activity resumes here rather
     * than at the root.
     */
    InstabotResponse.Data.ConversationTree currentTree;

    /**
     * Run post action after user has shared post
     */
    public static void doPostAction() {

        Log.i(TAG, "doPostAction: ");
        // Clearing the field after running means each action set by applyPostAction runs at most
        // once.
        if (postAction != null) {
            postAction.doAction();
            postAction = null;
        }
    }

    /**
     * Fire session end event once and clear the trigger
     */
    public static void fireSessionEndEvent() {

        Log.i(TAG, "fireSessionEndEvent: ");
        if (sessionEndTrigger != null) {
            sessionEndTrigger.fireEvent();
            sessionEndTrigger = null;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // State goes to the retained fragment as live objects, not into the Bundle. This works
        // only while the fragment survives recreation.
        dataFragment.setItems(items);
        dataFragment.setCurrentTree(currentTree);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // timeInApp is whole seconds, truncated: for example 2,500,000,000 ns divided by
        // 1,000,000,000 gives 2.
        RokoLogger.addEvents(new Event("_ROKO.Conversation.Closed")
                .set("conversationId", conversationId)
                .set("conversationNodeId", conversationNodeId)
                .set("timeInApp", (System.nanoTime() - currentInstabotTime) / 1000000000L)
                .set("isInitialQuestion", isInitialQuestion));
        // Resets the per-instance timer after the close event has been logged.
        currentInstabotTime = 0;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instabot_layout);

        sessionEndTrigger = new SessionEnd() {
            @Override
            public void fireEvent() {
                // The session length is measured from the static sessionTime. Setting that back to
                // zero lets the next onCreate start a new session.
                RokoLogger.addEvents(new Event("_ROKO.Conversation.SessionEnded")
                        .set("conversationId", conversationId)
                        .set("timeInApp", (System.nanoTime() - sessionTime) / 1000000000L));
                sessionTime = 0;
            }
        };
        rootView = (RelativeLayout) findViewById(R.id.instabot);
        recyclerView = (RecyclerView) findViewById(R.id.chat);
        bottomButtons = (LinearLayout) findViewById(R.id.bottomButtons);
        btLeft = (Button) findViewById(R.id.btLeft);
        btRight = (Button) findViewById(R.id.btRight);
        btClose = (Button) findViewById(R.id.btClose);
        delimiter = (ImageView) findViewById(R.id.delimiter);
        // Every bottom control starts hidden. applyScheme shows the close button, and expandTree
        // shows the action buttons.
        btLeft.setVisibility(View.GONE);
        btRight.setVisibility(View.GONE);
        btClose.setVisibility(View.GONE);
        delimiter.setVisibility(View.GONE);

        bottomButtonsFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueBold.ttf");
        messageTextFont = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");

        // The extra holds the body that Instabot.show stored under "response".
        final InstabotResponse res = new Gson().fromJson(getIntent().getStringExtra("response"), InstabotResponse.class);
        scheme = res.data.messageStyle;
        conversationTree = res.data.conversationTree;
        conversationId = res.data.objectId;

        // The null callback means the response is ignored. The request makes the server report
        // isSentToUser true from now on, which stops Instabot.show from launching this
        // conversation again.
        RokoHttp.GET(RokoMobi.getSettings().apiUrl + "/instabot/conversations/" + conversationId + "?markAsSent=true", null);
        RokoLogger.addEvents(new Event("_ROKO.Conversation.Sent")
                .set("conversationId", conversationId));

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RokoLogger.addEvents(new Event("_ROKO.Conversation.Closed")
                        .set("conversationId", conversationId)
                        .set("conversationNodeId", conversationNodeId)
                        .set("timeInApp", (System.nanoTime() - currentInstabotTime) / 1000000000L)
                        .set("isInitialQuestion", isInitialQuestion));
                finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        dataFragment = (DataFragment) fm.findFragmentByTag("data");
        // No fragment under the tag means a first start, so one is added. A fragment found under
        // the tag means the activity was recreated, and its balloons and node are reused.
        if (dataFragment == null) {
            dataFragment = new DataFragment();
            fm.beginTransaction().add(dataFragment, "data").commit();
        } else {
            items = dataFragment.getItems();
            currentTree = dataFragment.getCurrentTree();
            showBotBalloon = false;
        }
        // On a first start, or when no node was saved, the chat begins at the tree's root.
        if (currentTree == null)
            currentTree = conversationTree;
        // The adapter keeps this same list object, so balloons added to items appear after the
        // notify calls.
        adapter = new RecyclerViewAdapter(items, res.data);
        // The icon is fetched on a background thread because a network read on the main thread is
        // not allowed on Android.
        if (scheme.useChatIcon && scheme.chatIconFileGroup != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Only the first file's URL is used. When it is null the icon stays null and
                    // balloons get no image.
                    if (scheme.chatIconFileGroup.files[0].file.url != null)
                        try (InputStream is = (InputStream) new URL(scheme.chatIconFileGroup.files[0].file.url).getContent()) {
                            icon = Drawable.createFromStream(is, "instaicon");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Balloons already in the list get the icon here, on the UI
                                    // thread that adds them. Later balloons take it from the icon
                                    // field when they are created.
                                    for (Balloon balloon : items)
                                        balloon.icon = icon;
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                }
            }).start();

        LinearLayoutManager llm = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest balloons at the bottom, next to the buttons.
        llm.setStackFromEnd(true);

        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        // applyScheme ends in expandTree, so the current node renders only after the adapter has
        // been attached.
        applyScheme(scheme);

        // Each instance restarts its own timer, but the session timer starts only if none is
        // running.
        currentInstabotTime = System.nanoTime();
        if (sessionTime == 0) {
            sessionTime = System.nanoTime();
        }
    }

    private void applyScheme(InstabotResponse.Data.MessageStyle scheme) {
        /**
         * Apply message style to views
         */
        rootView.setBackgroundColor(RokoColorUtils.getColor(scheme.backgroundColor));

        // The close button is shown only when the style gives non-empty text. Otherwise it stays
        // hidden from onCreate.
        if (scheme.closeButtonText != null && !scheme.closeButtonText.isEmpty()) {
            btClose.setVisibility(View.VISIBLE);
            btClose.setText(scheme.closeButtonText);
            btClose.setTextColor(RokoColorUtils.getColor(scheme.closeButtonTextColor));
        }

        bottomButtons.setBackgroundColor(RokoColorUtils.getColor(scheme.inputButtonColor));

        btLeft.setTextColor(RokoColorUtils.getColor(scheme.inputButtonTextColor));
        btLeft.setTypeface(bottomButtonsFont);
        btRight.setTextColor(RokoColorUtils.getColor(scheme.inputButtonTextColor));
        btRight.setTypeface(bottomButtonsFont);

        // A LightingColorFilter multiplies RGB by its first color and then adds the second. With a
        // multiplier of 0, RGB becomes the text color and alpha is kept, so the delimiter takes
        // the button text color.
        ColorFilter filter = new LightingColorFilter(Color.TRANSPARENT, RokoColorUtils.getColor(scheme.inputButtonTextColor));
        delimiter.setColorFilter(filter);

        expandTree(currentTree);
    }

    /**
     * Renders one node. It records the node and its text for the analytics events, optionally adds
     * the bot balloon, and then reveals the buttons once the typing animation is over.
     */
    private void expandTree(final InstabotResponse.Data.ConversationTree tree) {
        currentTree = tree;
        conversationNodeId = tree.objectId;
        questionText = tree.messageText;

        long delay = 0;

        if (showBotBalloon) {
            items.add(new Balloon(Balloon.Type.BOT, tree.messageText, icon, messageTextFont));
            // The balloon was just appended, so its index is size minus one.
            adapter.notifyItemInserted(items.size() - 1);
            recyclerView.scrollToPosition(items.size() - 1);
            // When no balloon is added, as after a restore, delay stays 0 and the buttons appear
            // at once.
            delay = TYPING_ANIMATION_DURATION;
        }

        // A Handler created here on the UI thread runs the delayed code on that thread too, so the
        // views can be touched safely.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // display buttons
                btLeft.setVisibility(View.VISIBLE);
                // Every node is expected to have at least one action, and the first one always
                // goes on the left button.
                applyActionToButton(tree.actions[0], btLeft);
                // second button can be nullable
                if (tree.actions.length > 1) {
                    btRight.setVisibility(View.VISIBLE);
                    delimiter.setVisibility(View.VISIBLE);
                    applyActionToButton(tree.actions[1], btRight);
                } else {
                    // With a single action, the right button and the delimiter are hidden again,
                    // so nothing is left over from the previous node.
                    btRight.setVisibility(View.GONE);
                    delimiter.setVisibility(View.GONE);
                }
            }
        }, delay);
    }

    /**
     * A null action hides its button instead of binding a listener.
     */
    private void applyActionToButton(InstabotResponse.Data.ConversationTree.Action action, Button button) {
        if (action != null) {
            button.setVisibility(View.VISIBLE);
            button.setText(action.buttonText);
            button.setOnClickListener(new InstabotOnClickListener(action));
        } else {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Stores what happens after a share, chosen by sharePostAction. Any other value leaves
     * postAction as it was.
     */
    private void applyPostAction(final InstabotResponse.Data.ConversationTree.Action action) {

        if ("appPage".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    startInstabotIntent(action);
                }
            };
        } else if ("link".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.externalUrl)));
                }
            };
        } else if ("close".equals(action.sharePostAction)) {
            postAction = new PostAction() {
                @Override
                public void doAction() {
                    finish();
                }
            };
        }
    }

    /**
     * The target activity comes from the SDK settings. The action's parameters go along as JSON,
     * and this activity finishes so Back does not come back to the chat.
     */
    private void startInstabotIntent(InstabotResponse.Data.ConversationTree.Action action) {
        final Intent intent = new Intent(RokoMobi.getSettings().getInstabotActivity());
        intent.putExtra("parameters", new Gson().toJson(action.parameters));
        startActivity(intent);
        // finish Instabot Activity
        finish();
    }

    @Override
    protected void onDestroy() {
        // Once this activity is destroyed, doPostAction does nothing for it.
        postAction = null;
        super.onDestroy();
    }

    interface PostAction {
        void doAction();
    }

    interface SessionEnd {
        void fireEvent();
    }

    /**
     * Each button gets its own listener bound to one action, which is replaced whenever expandTree
     * binds a new node.
     */
    private class InstabotOnClickListener implements View.OnClickListener {
        private InstabotResponse.Data.ConversationTree.Action action;

        public InstabotOnClickListener(InstabotResponse.Data.ConversationTree.Action action) {
            this.action = action;
        }

        @Override
        public void onClick(View v) {
            RokoLogger.addEvents(new Event("_ROKO.Conversation.UserInput")
                    .set("conversationId", conversationId)
                    .set("conversationNodeId", conversationNodeId)
                    .set("conversationActionId", action.objectId)
                    .set("isInitialQuestion", isInitialQuestion)
                    .set("questionText", questionText)
                    .set("buttonText", action.buttonText));
            // After the first tap, every later event reports isInitialQuestion as false.
            isInitialQuestion = false;

            // if this action is not a question don't wait for user reply - send action
            if (!"textPrompt".equals(action.actionType))
                RokoLogger.addEvents(new Event("_ROKO.Conversation.Completed")
                        .set("conversationId", conversationId)
                        .set("timeInApp", (System.nanoTime() - currentInstabotTime) / 1000000000L));

            if ("textPrompt".equals(action.actionType)) {
                // A textPrompt tap adds the button text as the user's balloon and continues in the
                // chat.
                items.add(new Balloon(Balloon.Type.USER, action.buttonText, icon, messageTextFont));
                adapter.notifyItemInserted(items.size() - 1);
                recyclerView.scrollToPosition(items.size() - 1);
                // This is forced to true so the child's message is shown even if the activity had
                // been restored.
                showBotBalloon = true;
                // INVISIBLE rather than GONE keeps the button bar's layout space while expandTree
                // waits to show the child's buttons.
                btLeft.setVisibility(View.INVISIBLE);
                btRight.setVisibility(View.INVISIBLE);
                delimiter.setVisibility(View.INVISIBLE);
                expandTree(action.childNode);
            } else if ("appPage".equals(action.actionType)) {
                startInstabotIntent(action);
            } else if ("share".equals(action.actionType)) {
                // The share screen opens first. The stored post action waits until doPostAction is
                // called.
                final RokoShare share = new RokoShare(InstabotActivity.this, String.valueOf(action.objectId));
                share.show(InstabotActivity.this, true);
                applyPostAction(action);
            } else if ("link".equals(action.actionType)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action.externalUrl)));
                // The link opens and the chat closes. For share, opening the link waits for the
                // post action instead.
                finish();
            } else if ("close".equals(action.actionType)) {
                finish();
            }
        }
    }
}
