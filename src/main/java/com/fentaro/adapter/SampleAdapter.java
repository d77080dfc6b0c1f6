/*
 * RecyclerView adapter that shows one item_sample row per element of a Gson JsonArray, with each
 * holder only storing its element as a JsonObject.
 */
package com.fentaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaro.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class SampleAdapter extends RecyclerView.Adapter<SampleAdapter.SampleHolder> {
    private JsonArray data = null;

    public void setData(JsonArray data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SampleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SampleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sample, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SampleHolder holder, int position) {
        // data cannot be null here, because getItemCount reports 0 while it is null;
        // getAsJsonObject throws IllegalStateException if an element is not a JSON object.
        holder.bind(data.get(position).getAsJsonObject());
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    public class SampleHolder extends RecyclerView.ViewHolder {
        private JsonObject data;

        public SampleHolder(View itemView) {
            super(itemView);
        }

        protected void bind(JsonObject data) {
            this.data = data;
        }
    }
}
