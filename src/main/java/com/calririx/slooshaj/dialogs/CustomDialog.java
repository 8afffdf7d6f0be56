/*
 * Shows a dialog with a caller-chosen layout and, once the dialog is created, attaches each click
 * listener in the supplied map to the button whose view ID is its key.
 */
package com.calririx.slooshaj.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import java.util.Map;

public class CustomDialog extends Dialog {

    private Activity activity;
    private int layoutID;
    private Map<Integer, android.view.View.OnClickListener> listenerMap;

    public CustomDialog(Activity activity, int layoutID, Map<Integer, android.view.View.OnClickListener> listenerMap) {
        super(activity);
        this.activity = activity;
        this.layoutID = layoutID;
        this.listenerMap = listenerMap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutID);

        // This runs after setContentView so that findViewById can see the layout. Each key must be
        // the ID of a Button in that layout, because the lookup result is used directly.
        for(Integer buttonID : listenerMap.keySet()){
            Button button = findViewById(buttonID);
            button.setOnClickListener(listenerMap.get(buttonID));
        }
    }

    public CustomDialog getInstance(){
        return this;
    }
}
