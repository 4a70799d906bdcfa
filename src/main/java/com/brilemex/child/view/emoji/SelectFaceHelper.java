/*
 * Builds a face grid from a mode's codes, with one extra cell at the end for delete, and turns
 * taps into calls on an OnFaceOprateListener. The adapter and the click handler share mCodes. A
 * position p below mCodes.size() is the face mCodes.get(p), and position mCodes.size() is delete.
 * OnFaceOperateListenerImpl is the listener for an EditText: it inserts each face at the cursor
 * and deletes backwards either one face or one character. Taps that come before
 * setFaceOpreateListener is called are ignored.
 */
package com.brilemex.child.view.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.brilemex.child.helper.ExpressionUtil;
import com.brilemex.child.lib.R;

import java.util.List;

/**
 * The face picker in a screen's face panel (layout include_select_face): a grid of the faces of
 * a mode whose last cell deletes. A tap hands the face, as its code shown as the face, to the
 * listener.
 */
public class SelectFaceHelper {

    public interface OnFaceOprateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }

    /**
     * Puts the chosen faces into an input box at its cursor; delete removes the face or the
     * character before the cursor.
     */
    public static class OnFaceOperateListenerImpl implements OnFaceOprateListener {
        private EditText mEditText;

        public OnFaceOperateListenerImpl(EditText editText) {
            this.mEditText = editText;
        }

        @Override
        public void onFaceSelected(SpannableString spanEmojiStr) {
            if (spanEmojiStr != null) {
                // getSelectionStart returns -1 when the box has no selection, so in that case the
                // face goes at the start of the text.
                int index = Math.max(mEditText.getSelectionStart(), 0);
                mEditText.getText().insert(index, spanEmojiStr);
            }
        }

        @Override
        public void onFaceDeleted() {
            // At the start of the text, or with no cursor (-1), there is nothing before the cursor
            // to delete.
            int selection = mEditText.getSelectionStart();
            if (selection <= 0) {
                return;
            }
            Editable text = mEditText.getText();
            // A face spans several characters of text, its code such as f012. So an ImageSpan that
            // ends exactly at the cursor is removed whole rather than leaving part of a code
            // behind.
            ImageSpan[] spans = text.getSpans(selection - 1, selection, ImageSpan.class);
            for (ImageSpan span : spans) {
                if (text.getSpanEnd(span) == selection) {
                    text.delete(text.getSpanStart(span), selection);
                    return;
                }
            }
            // No face ends at the cursor, so only the single character before it is removed.
            text.delete(selection - 1, selection);
        }
    }

    private Context mContext;
    private List<String> mCodes;
    private OnFaceOprateListener mListener;

    /**
     * Uses the full set of faces.
     */
    public SelectFaceHelper(Context context, View toolView) {
        this(context, toolView, MsgFaceUtils.MODE_ALL_FACE);
    }

    public SelectFaceHelper(Context context, View toolView, int mode) {
        this.mContext = context;
        this.mCodes = MsgFaceUtils.getFaceCodes(mode);
        // toolView must contain a GridView with id face_gridview, or this cast fails.
        GridView grid = (GridView) toolView.findViewById(R.id.face_gridview);
        grid.setAdapter(new FaceAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) {
                    return;
                }
                // The cell after the faces is delete.
                if (position == mCodes.size()) {
                    mListener.onFaceDeleted();
                } else {
                    String code = mCodes.get(position);
                    // The code is passed as both the content and the pattern, so exactly that one
                    // code is turned into a face span.
                    mListener.onFaceSelected(ExpressionUtil.getExpressionString(mContext, code, code));
                }
            }
        });
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        this.mListener = listener;
    }

    /**
     * Reports mCodes.size() + 1 cells. In brief mode that is 30 faces at positions 0 to 29 and the
     * delete button at position 30.
     */
    private class FaceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCodes.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no code, so it returns null.
            return position < mCodes.size() ? mCodes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells are always ImageViews created below, so this cast holds.
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(mContext);
                // 32 dp converted to pixels; at density 2.0 each cell is 64 by 64.
                int size = (int) (32 * mContext.getResources().getDisplayMetrics().density);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
            if (position < mCodes.size()) {
                // The drawable is looked up by name, so face f012 needs a drawable resource named
                // f012 in the app package. getIdentifier returns 0 when no such resource exists.
                iv.setImageResource(mContext.getResources().getIdentifier(mCodes.get(position), "drawable",
                        mContext.getPackageName()));
            } else {
                iv.setImageResource(R.drawable.face_delete);
            }
            return iv;
        }
    }
}
