/*
 * Opens the swap comment dialog for a group row by passing that row map's COMMENT value to the
 * adapter's showComment.
 */
package com.evrolin.CCSMobile;

import android.view.View;

import java.util.Map;

class CommentClickListener implements View.OnClickListener {
    final PairingListAdapter adapter;
    private final Map rowData;
    CommentClickListener(PairingListAdapter adapter, Map rowData) {
        this.adapter = adapter;
        this.rowData = rowData;
    }
    @Override
    public void onClick(View view) {
        adapter.showComment((String)rowData.get("COMMENT"));
    }
}
