/*
 * Horizontal template strip: it reads its title from the first attribute of the TemplateView
 * styleable, inflates comp_templates into itself, and shows the models given to setData in a
 * horizontal RecyclerView through a TemplateAdapter.
 */
package com.fentaro.comp;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentaro.R;
import com.fentaro.adapter.TemplateAdapter;
import com.fentaro.model.TemplateModel;

import java.util.List;

/**
 * 模板选择组件，使用时请指定模板分类标题
 **/
public class TemplateView extends LinearLayout {

    /**
     * Created in initView, which both constructors call, so setData works any time after
     * construction; only constructors taking an AttributeSet exist.
     */
    private TemplateAdapter mTemplateAdapter;

    public TemplateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.TemplateView);
        // Index 0 is the first attribute declared in the TemplateView styleable; if it is missing,
        // getString returns null and the title shows empty.
        String title = ta.getString(0);
        ta.recycle();

        // Passing this as root attaches the layout's views as children of this LinearLayout, and
        // the lookups below search them.
        View root = inflate(getContext(), R.layout.comp_templates, this);
        TextView compTitle = root.findViewById(R.id.template_title);
        compTitle.setText(title);
        RecyclerView templateList = root.findViewById(R.id.template_list);
        templateList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTemplateAdapter = new TemplateAdapter();
        templateList.setAdapter(mTemplateAdapter);
    }

    public void setData(List<TemplateModel> data) {
        mTemplateAdapter.setData(data);
    }
}
