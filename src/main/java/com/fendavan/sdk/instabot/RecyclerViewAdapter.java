/*
 * Binds the activity's balloon list to bot or user balloon layouts and colors them from the
 * message style. The list is shared with InstabotActivity, which adds balloons and then calls the
 * notify methods. A bot balloon shows a typing animation the first time it is bound, for one
 * second. After that its animated flag is set, and later binds show the text at once.
 */
package com.fendavan.sdk.instabot;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavan.sdk.R;
import com.fendavan.sdk.tools.RokoColorUtils;

import java.util.List;

/**
 * Adapter to populate messages in chat dialogue
 */
public class RecyclerViewAdapter extends RecyclerView.Adapter {

    private static final int TYPING_ANIMATION_DURATION = 1000; // in milliseconds

    private List<Balloon> list;
    private InstabotResponse.Data.MessageStyle scheme;
    private String applicationName;

    public RecyclerViewAdapter(List<Balloon> list, InstabotResponse.Data data) {
        this.list = list;
        this.scheme = data.messageStyle;
        this.applicationName = data.applicationName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A placeholder view, replaced for view types 0 and 1. The view type is the Balloon.Type
        // ordinal from getItemViewType: 0 inflates the bot layout and 1 the user layout.
        View v = new View(parent.getContext());

        switch (viewType) {
            case 0:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_bot_chat_balloon, parent, false);
                break;
            case 1:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.instabot_user_chat_balloon, parent, false);
                break;
        }

        return new BalloonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Balloon item = list.get(position);
        final BalloonViewHolder view = (BalloonViewHolder) holder;
        // The tag records which item this holder shows now, so the delayed runnable can tell
        // whether the holder was recycled.
        view.itemView.setTag(item);
        view.messageView.setText(item.message);
        view.messageView.setTypeface(item.font);

        if (item.type == Balloon.Type.BOT) {
            if (!item.animated) {
                view.messageView.setVisibility(View.GONE);
                view.typingView.setVisibility(View.VISIBLE);
                ((AnimationDrawable) view.typingView.getDrawable()).start();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A holder rebound to another item in the meantime keeps that item's state.
                        if (view.itemView.getTag() == item) {
                            view.typingView.setVisibility(View.GONE);
                            view.messageView.setVisibility(View.VISIBLE);
                        }
                        // The flag is set even if the holder moved on, so the next bind of this
                        // item skips the animation.
                        item.animated = true;
                    }
                }, TYPING_ANIMATION_DURATION);
            } else {
                view.typingView.setVisibility(View.GONE);
                view.messageView.setVisibility(View.VISIBLE);
            }

            if (scheme.useChatIcon) {
                // The icon is null until the activity's download finishes. The activity then sets
                // it on every balloon and refreshes the list.
                view.imageIcon.setImageDrawable(item.icon);
                view.imageIcon.setVisibility(View.VISIBLE);
                view.textIcon.setVisibility(View.GONE);
            } else {
                // The first character becomes the text icon, for example "Demo" gives "D". This
                // needs a non-empty applicationName.
                view.textIcon.setText(applicationName.substring(0, 1));
                view.imageIcon.setVisibility(View.GONE);
                view.textIcon.setVisibility(View.VISIBLE);
            }

            Drawable background = view.messageView.getBackground();
            // A multiplier of 0 with the dialogue color added replaces the background's RGB while
            // keeping its alpha, so the balloon shape remains and takes that color.
            ColorFilter filter = new LightingColorFilter(Color.TRANSPARENT, RokoColorUtils.getColor(scheme.dialogueColor));
            background.setColorFilter(filter);
            view.messageView.setBackground(background);
            view.messageView.setTextColor(RokoColorUtils.getColor(scheme.dialogueTextColor));
        } else {
            Drawable background = view.messageView.getBackground();
            ColorFilter filter = new LightingColorFilter(Color.TRANSPARENT, RokoColorUtils.getColor(scheme.userDialogueColor));
            background.setColorFilter(filter);
            view.messageView.setBackground(background);
            view.messageView.setTextColor(RokoColorUtils.getColor(scheme.userDialogueTextColor));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal becomes the viewType that onCreateViewHolder switches on.
        return list.get(position).type.ordinal();
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private class BalloonViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIcon;
        TextView textIcon;
        TextView messageView;
        ImageView typingView;

        BalloonViewHolder(View itemView) {
            super(itemView);
            imageIcon = (ImageView) itemView.findViewById(R.id.imageIcon);
            textIcon = (TextView) itemView.findViewById(R.id.textIcon);
            messageView = (TextView) itemView.findViewById(R.id.balloon);
            typingView = (ImageView) itemView.findViewById(R.id.typingView);
        }
    }
}
