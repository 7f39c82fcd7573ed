/*
 * Supplies comment cells for a list, keeping comments fetched from the server apart from comments
 * posted on this device. Each server batch is merged into one array with the newest batch in
 * front. Local comments are appended to a second array and drawn after every server comment.
 * Positions below the server count index the server array, and the rest are offset into the local
 * array.
 */
package com.seltara.sections.guide;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.seltara.sections.journal.UserCommentCell;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideCommentAdapter extends BaseAdapter{
    private JSONArray serverListArray;
    private JSONArray localListArray;
    
    public GuideCommentAdapter (){
        serverListArray = new JSONArray();
        localListArray = new JSONArray();
    }
    
    public void addServerCommentList(JSONArray arrayList) {
        
        // prepare the array to exchange
        JSONArray oldList = new JSONArray();
        try {
            // The old list is copied through a string round trip before the field is reset; if
            // parsing fails, the copy stays empty and the earlier server comments are not carried
            // over.
            oldList = new JSONArray(serverListArray.toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }        
        serverListArray = new JSONArray();
        
        // add the new results first, in reverse order
        for (int i = arrayList.length()-1; i >= 0; i--) {
            try {
                serverListArray.put(arrayList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }       
        for (int i = 0 ; i < oldList.length(); i++) {
            try {
                serverListArray.put(oldList.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }      
        notifyDataSetChanged();
    }
        
    public int getServerListArrayLength() {
        return serverListArray.length();
    }
    
    public void addLocalCommentList(JSONObject object){
        localListArray.put(object);
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return serverListArray.length() + localListArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int id) {
        return 0;
    }

    @Override
    public View getView(int position, View index, ViewGroup parent) {
        
        JSONObject itemObj = null;
        
        // comments loaded from the server
        if (position < serverListArray.length()) {
            try {
                itemObj = serverListArray.getJSONObject(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // comments posted on this device
        else if (position < serverListArray.length() + localListArray.length()){ ///always put last
            // Subtracts the server count so the first local comment maps to index 0 of the local
            // array.
            int untilLocalPosition = position - serverListArray.length() ;
            try {
                itemObj = localListArray.getJSONObject(untilLocalPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // A new cell is built on every call, whatever view is passed in for reuse; itemObj stays
        // null if the lookup threw.
        UserCommentCell cell = new UserCommentCell(parent.getContext(),itemObj);
        cell.initCell();

        return cell;
        
    }

}
