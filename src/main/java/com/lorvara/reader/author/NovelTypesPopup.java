/*
 * A two-column picker for a type tree. The left list shows the top-level items of the data given
 * to setData. Tapping one fills the right list with its children. Tapping a child, or a parent
 * that has no children, reports that item to the listener and dismisses. The field subItems holds
 * whatever the right list shows, so both click handlers index the same list.
 */
package com.lorvara.reader.author;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorvara.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择分类：左边一级分类，右边所选一级分类下的二级分类；选中后回调并关闭
 */
public class NovelTypesPopup extends DialogFragment {

    private OnTypesSelectListener listener;
    private NovelTypesResponse data;
    /**
     * Kept in step with subAdapter's contents, so a position in the right list indexes this list
     * directly.
     */
    private List<NovelTypesResponse.Item> subItems = new ArrayList<>();

    public void setListener(OnTypesSelectListener listener) {
        this.listener = listener;
    }

    /**
     * setData and setListener both have to be called before the dialog is created, since
     * onCreateDialog and select use these fields directly.
     */
    public void setData(NovelTypesResponse data) {
        this.data = data;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        dialog.setContentView(R.layout.layout_noveltypes_popup);
        // 一级分类的父id为0
        final List<NovelTypesResponse.Item> items = data.getSubItemsById(0);
        final ArrayAdapter<String> subAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listViewParent = (ListView) dialog.findViewById(R.id.listViewTypeParent);
        ListView listViewChild = (ListView) dialog.findViewById(R.id.listViewTypeChild);
        listViewParent.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_activated_1, names(items)));
        listViewChild.setAdapter(subAdapter);
        listViewParent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                subItems = data.getSubItemsById(items.get(position).type_id);
                // A parent with no children is chosen itself. The right list is still cleared and
                // refilled (empty) afterwards, while the dialog is already dismissing.
                if (subItems.isEmpty()) {
                    select(items.get(position));
                }
                subAdapter.clear();
                subAdapter.addAll(names(subItems));
            }
        });
        listViewChild.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                select(subItems.get(position));
            }
        });
        return dialog;
    }

    private void select(NovelTypesResponse.Item item) {
        listener.onSelected(item);
        dismiss();
    }

    /**
     * Maps items to their type_name strings in the same order, so adapter positions match list
     * positions.
     */
    private static List<String> names(List<NovelTypesResponse.Item> items) {
        List<String> names = new ArrayList<>();
        for (NovelTypesResponse.Item item : items) {
            names.add(item.type_name);
        }
        return names;
    }

    public interface OnTypesSelectListener {
        void onSelected(NovelTypesResponse.Item item);
    }
}
