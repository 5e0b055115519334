// Stand-in for the kosalgeek JSON helper (not served by any registry): turns a JSON array into a list with Gson.
package com.kosalgeek.android.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class JsonConverter<T> {

    @SuppressWarnings("unchecked")
    public ArrayList<T> toArrayList(String json, Class<T> type) {
        return (ArrayList<T>) new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, type).getType());
    }
}
