/*
 * Holds the chat balloon list and the conversation node being shown. Because the fragment is
 * retained, InstabotActivity stores both here in onSaveInstanceState and reads them back in
 * onCreate after it finds the fragment by its "data" tag.
 */
package com.fendavan.sdk.instabot;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class DataFragment extends Fragment {

    /**
     * Starts empty, so a first-time activity that adds this fragment begins with no balloons.
     */
    List<Balloon> items = new ArrayList<>();
    InstabotResponse.Data.ConversationTree currentTree;

    public InstabotResponse.Data.ConversationTree getCurrentTree() {
        return currentTree;
    }

    public void setCurrentTree(InstabotResponse.Data.ConversationTree currentTree) {
        this.currentTree = currentTree;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    public List<Balloon> getItems() {
        return items;
    }

    public void setItems(List<Balloon> items) {
        this.items = items;
    }

}
