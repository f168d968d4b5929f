/*
 * Loads a chapter or a draft into an editor and posts the edited text back to the server.
 * onViewCreated binds the views, adds character counters and a three-choice save menu, then calls
 * requestData, which picks callBackChapter or callBackDraft by comparing chapterEditUrl with the
 * chapter-edit URL. Both callbacks fill the same three edit fields, but only the chapter callback
 * replaces cid and the vid, order and lock values. saveChapter sends the current field text with
 * those values to either the chapter-edit or the draft URL and closes the screen on success. The
 * back key, through onKeyDown, offers saving as a draft or discarding.
 */
package com.lorvara.reader.author;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lorvara.core.IComponent;
import com.lorvara.reader.BaseFragment;
import com.lorvara.reader.R;
import com.lorvara.reader.ToastHelper;
import com.lorvara.reader.Utils.ProgressUtils;
import com.lorvara.reader.draft.DraftBook;
import com.lorvara.reader.net.JungRequestCallBack;
import com.lorvara.reader.net.JungRequestParam;
import com.lorvara.reader.net.JungResponser;
import com.lorvara.reader.net.JuntHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 作品章节编辑
 */
public class FmNovelChapterEditFragment extends BaseFragment implements IComponent {
    /**
     * Ids of the novel, the draft and the chapter. Set them through the setters before the view is
     * created, because requestData sends them on the first load.
     */
    private String novel_id;
    private String did;
    private String cid;
    /**
     * The default value selects chapter mode; setChapterEditUrl must be called before
     * onViewCreated to switch to draft loading, because requestData reads this field once, on the
     * first load.
     */
    private String chapterEditUrl = JuntHttpUtils.URL_AUTHOR_NOVERLEDIT;
    private JungRequestParam jungRequestParam = new JungRequestParam();
    private EditText editTextChapterName;
    private EditText editTextChapterContent;
    private EditText editTextChapterDesc;
    private TextView textViewHintTitle;
    private TextView textViewHintInfo;
    private TextView textViewHintContent;

    /**
     * Defaults that saveChapter sends if no chapter load has succeeded. A successful chapter load
     * overwrites them. A draft load leaves them unchanged.
     */
    private String chapter_vid = "0";
    private String chapter_order = "2";
    private String chapter_lock = "0";

    public void setChapterEditUrl(String chapterEditUrl) {
        this.chapterEditUrl = chapterEditUrl;
    }


    /**
     * Fills the editor from a draft response. It does not touch cid or the chapter_* fields, so a
     * later save sends whatever cid was set and the default vid, order and lock.
     */
    private JungRequestCallBack callBackDraft = new JungRequestCallBack() {
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            super.onSuccess(responseInfo);
            ProgressUtils.dismiss();
            DraftBook draftBook = new DraftBook(responseInfo.result.toString());
            if (draftBook.isSuccess()) {
                // This title is set before parse and is replaced by novel_name below, so the
                // screen ends up showing the novel name.
                setTitle(draftBook.chapter_name);
                draftBook.parse(draftBook.getContentData());


                editTextChapterName.setText(draftBook.draft_title);
                editTextChapterContent.setText(draftBook.draft_content);
                editTextChapterDesc.setText(draftBook.draftOption.postscript);
                setTitle(draftBook.novel_name);

            } else {
                // Prefixing "" turns a null message into the text "null" instead of passing null
                // to the toast.
                ToastHelper.makeText(getActivity(), "" + draftBook.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            ProgressUtils.dismiss();
            ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
        }
    };
    /**
     * Fills the editor from a chapter response and keeps the server's chapter identity for the
     * next save.
     */
    private JungRequestCallBack callBackChapter = new JungRequestCallBack() {
        @Override
        public void onSuccess(ResponseInfo responseInfo) {
            super.onSuccess(responseInfo);
            ProgressUtils.dismiss();
            NovelChapterItem chapterItem = new NovelChapterItem(responseInfo.result.toString());
            if (chapterItem.isSuccess()) {
                chapterItem.parse(chapterItem.getContentData());

                // From here on saves target the id the server returned rather than the one passed
                // to setCid; the lock is turned into a string, while order and vid are stored as
                // they arrive.
                cid = "" + chapterItem.chapter_id;
                chapter_lock = "" + chapterItem.chapter_lock;
                chapter_order = chapterItem.chapter_order;
                chapter_vid = chapterItem.chapter_vid;

                // setText also fires the counters' watchers, so the hints show the loaded lengths
                // straight away.
                editTextChapterName.setText(chapterItem.chapter_name);
                editTextChapterContent.setText(chapterItem.content);
                editTextChapterDesc.setText(chapterItem.chapter_postscript);
                setTitle(chapterItem.novel_name);

            } else {
                ToastHelper.makeText(getActivity(), "" + chapterItem.getMessage(), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(HttpException e, String s) {
            super.onFailure(e, s);
            ProgressUtils.dismiss();
            ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
        }
    };

    public void setNovel_id(String novel_id) {
        this.novel_id = novel_id;
    }

    public void setDraftId(String did) {
        this.did = did;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.layout_noveleditchapter_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editTextChapterName = (EditText) view.findViewById(R.id.editTextChapterName);
        editTextChapterDesc = (EditText) view.findViewById(R.id.editTextChapteDesc);
        editTextChapterContent = (EditText) view.findViewById(R.id.editTextChapterContent);
        textViewHintTitle = (TextView) view.findViewById(R.id.textViewHintTitle);
        textViewHintInfo = (TextView) view.findViewById(R.id.textViewHintInfo);
        textViewHintContent = (TextView) view.findViewById(R.id.textViewHintContent);

        // Each counter only displays length against a limit, for example 7 characters shows
        // "7/15"; nothing here trims or blocks longer text.
        editTextChapterName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // onTextChanged runs after the change is applied, so reading the EditText gives
                // the new length.
                textViewHintTitle.setText(editTextChapterName.getText().toString().length() + "/15");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextChapterDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewHintInfo.setText(editTextChapterDesc.getText().toString().length() + "/300");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        editTextChapterContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                textViewHintContent.setText(editTextChapterContent.getText().toString().length() + "/15000");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // Item 0 goes through onKeyDown so drafts are saved through the same popup as the back
        // key; item 1 publishes at once with an empty time; item 2 asks for a time first.
        getTitleBar().setRight("保存", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setItems(new String[]{"保存到草稿箱", "立即发布", "定时发布"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (which == 0) {
                            onKeyDown();
                        } else if (which == 1) {
                            saveChapter(JuntHttpUtils.URL_AUTHOR_NOVERLEDIT, "");
                        } else {
                            TimeSelectPopup timePopup = new TimeSelectPopup();
                            timePopup.setListener(new TimeSelectPopup.OnSelectedListener() {
                                @Override
                                public void onSelected(long time) {
                                    // The pattern gives a two-digit year and a 24-hour clock,
                                    // formatted in the device's default time zone.
                                    SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                                    saveChapter(JuntHttpUtils.URL_AUTHOR_NOVERLEDIT, formatter.format(new java.util.Date(time)));
                                }
                            });
                            timePopup.show(getFragmentManager(), "");
                        }
                    }
                });
                builder.create().show();
            }
        });
        // Runs last because the load callbacks write into the EditTexts bound above.
        requestData();
    }

    private void requestData() {
        ProgressUtils.showProgress(getFragmentManager(), getString(R.string.app_progrsss_value));
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("nid", novel_id);
        jungRequestParam.addQueryStringParameter("cid", cid);
        jungRequestParam.addQueryStringParameter("did", did);

        // The comparison ignores case, and any URL other than the chapter-edit one, including a
        // custom one, is treated as a draft load.
        if (chapterEditUrl.equalsIgnoreCase(JuntHttpUtils.URL_AUTHOR_NOVERLEDIT)) {
            JuntHttpUtils.sendGetRequest(chapterEditUrl, jungRequestParam, callBackChapter);
        } else {
            JuntHttpUtils.sendGetRequest(chapterEditUrl, jungRequestParam, callBackDraft);
        }

    }


    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }
    };

    /**
     * Returns true so the key is consumed; the screen closes only through onCancelEdit or a
     * successful save, and cancel leaves the editor open.
     */
    @Override
    public boolean onKeyDown() {
        EditChapterPopup editChapterPopup = new EditChapterPopup();
        editChapterPopup.setListener(new EditChapterPopup.OnEditChapterSelectListener() {
            @Override
            public void onSave() {
                saveChapter(JuntHttpUtils.URL_AUTHOR_NOVERLDRAFT, "");
            }

            @Override
            public void onCancelEdit() {
                getFragmentManager().popBackStack();
            }

            @Override
            public void cancel() {

            }


        });
        editChapterPopup.show(getFragmentManager(), "");

        return true;
    }

    /**
     * The url picks the endpoint, draft or chapter edit, and time is empty except for a timed
     * publish. All values travel as query-string parameters even though the request is a POST.
     */
    private void saveChapter(String url, String time) {
        JungRequestParam jungRequestParam = new JungRequestParam();
        jungRequestParam.addQueryStringParameter("novel_id", novel_id);
        jungRequestParam.addQueryStringParameter("chapter_id", cid);
        jungRequestParam.addQueryStringParameter("chapter_name", editTextChapterName.getText().toString());
        jungRequestParam.addQueryStringParameter("chapter_postscript", editTextChapterDesc.getText().toString());
        jungRequestParam.addQueryStringParameter("content", editTextChapterContent.getText().toString());
        jungRequestParam.addQueryStringParameter("chapter_public_time", time);

        // These come from the last successful chapter load, or from the defaults when none has
        // happened.
        jungRequestParam.addQueryStringParameter("chapter_vid", chapter_vid);
        jungRequestParam.addQueryStringParameter("chapter_order", chapter_order);
        jungRequestParam.addQueryStringParameter("chapter_lock", chapter_lock);
        // Shown after the parameters are built and dismissed in both callbacks.
        ProgressUtils.showProgress(getFragmentManager(), getResources().getString(R.string.app_progrsss_value));

        JuntHttpUtils.sendPostRequest(url, jungRequestParam, new JungRequestCallBack() {
            @Override
            public void onSuccess(ResponseInfo responseInfo) {
                super.onSuccess(responseInfo);
                ProgressUtils.dismiss();
                JungResponser jungResponser = new JungResponser(responseInfo.result.toString());
                // The server message is shown whether or not the save succeeded; only success
                // closes the screen.
                ToastHelper.makeText(getActivity(), "" + jungResponser.getMessage(), Toast.LENGTH_SHORT);
                if (jungResponser.isSuccess()) {
                    getFragmentManager().popBackStack();
                    setBack(null);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                super.onFailure(e, s);
                ToastHelper.makeText(getActivity(), "" + s, Toast.LENGTH_SHORT);
                ProgressUtils.dismiss();
            }
        });
    }
}
