/*
 * Gson target for the conversation response. data carries the sent flag, the application name, the
 * message style with its colors and optional icon, and the root node of the conversation tree.
 * Each tree node has message text and an array of actions, and each action can point to another
 * node through childNode, so the tree nests as deep as the JSON does. Gson maps fields by name, so
 * field names must match the JSON keys.
 */
package com.fendavan.sdk.instabot;

import com.fendavan.sdk.base.BaseObject;
import com.fendavan.sdk.base.BaseResponse;

import java.util.Map;

/**
 * This object is used to map GET /instabot/conversations/{conversationId} response JSON
 */
public class InstabotResponse extends BaseResponse{

    public Data data;

    class Data extends BaseObject{
        public String name;
        public String status;
        /**
         * Instabot.show reads this and does not launch a conversation that has already been sent.
         */
        public boolean isSentToUser;
        /**
         * The adapter shows the first character of this name as a text icon when useChatIcon is
         * false.
         */
        public String applicationName;
        public MessageStyle messageStyle;
        public ConversationTree conversationTree;

        class MessageStyle{

            public String closeButtonText;
            public String closeButtonTextColor;
            public String backgroundColor;

            public boolean useChatIcon;
            /**
             * Used only when useChatIcon is true. The activity reads files[0].file.url.
             */
            public ChatIconFileGroup chatIconFileGroup;

            public String dialogueColor;
            public String dialogueTextColor;

            public String userDialogueColor;
            public String userDialogueTextColor;

            public String inputButtonColor;
            public String inputButtonTextColor;

            class ChatIconFileGroup extends BaseObject{
                public File[] files;

                class File extends BaseObject{
                    /**
                     * The nested file of the same type is what holds the icon URL that the
                     * activity downloads.
                     */
                    File file;
                    String alias;
                    String url;
                }
            }
        }

        class ConversationTree extends BaseObject{
            public String messageText;
            
            /**
             * The activity puts actions[0] on the left button and actions[1], if present, on the
             * right.
             */
            public Action[] actions;
            
            class Action extends BaseObject{
                /**
                 * The activity handles textPrompt, appPage, share, link and close. sharePostAction
                 * takes appPage, link or close.
                 */
                public String actionType;
                public String buttonText;
                public String sharePostAction;
                public String externalUrl;
                /**
                 * Serialized back to JSON and passed as the "parameters" extra when an app page
                 * opens.
                 */
                public Map parameters;
                /**
                 * Followed when the action is a textPrompt, and rendered as the next node.
                 */
                public ConversationTree childNode;
            }
        }
    }
}
