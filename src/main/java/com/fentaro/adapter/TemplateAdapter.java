/*
 * RecyclerView adapter that turns a list of TemplateModel into item_template rows showing each
 * template's drawable and title. Tapping a row opens UploadActivity with the row's command code in
 * the "command" extra. Rows are recycled, so each holder keeps the model it was last bound to, and
 * its click handler reads that field at tap time.
 */
package com.fentaro.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaro.R;
import com.fentaro.UploadActivity;
import com.fentaro.Util;
import com.fentaro.model.TemplateModel;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {
    private List<TemplateModel> mData;

    public void setData(List<TemplateModel> data) {
        this.mData = data;
        // Redraws the whole list; the list object itself is kept, so later changes to it need
        // another setData or notify call.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TemplateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateHolder holder, int position) {
        holder.bind(mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public class TemplateHolder extends RecyclerView.ViewHolder {

        private TemplateModel mData;
        private ImageView mTemplateImage;
        private TextView mTemplateTitle;

        public TemplateHolder(View itemView) {
            super(itemView);
            mTemplateImage = itemView.findViewById(R.id.template_item_pic);
            mTemplateTitle = itemView.findViewById(R.id.template_item_title);
            // Set once per holder; since it reads mData when tapped, a recycled holder sends the
            // command of the model it currently shows.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent(itemView.getContext(), UploadActivity.class);
                intent.putExtra("command", mData.getCommand());
                itemView.getContext().startActivity(intent);
            });
        }

        void bind(TemplateModel model) {
            mData = model;
            // Throws Resources.NotFoundException if no drawable exists for the command code, so
            // every model put in the list needs one.
            mTemplateImage.setImageDrawable(Util.getByString(itemView.getResources(), model.getCommand()));
            mTemplateTitle.setText(model.getTitle());
        }
    }
}
