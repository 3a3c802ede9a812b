/*
 * Holds the placeholder row of a RecyclerView. The ViewGroup constructor inflates
 * item_dynamic_empty from the parent's context without attaching it, and the View constructor only
 * wraps the given view.
 */
package com.solbevio.btcontrol.adapter.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalletec.btcontrol.main.R;

public class DynamicEmptyViewHolder extends RecyclerView.ViewHolder {

    public DynamicEmptyViewHolder(@NonNull ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dynamic_empty, parent, false));
    }

    public DynamicEmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
