/*
 * Pairs one Notice with the row view that shows it; the notice is fixed, and the view starts null
 * until setView attaches it.
 */
package com.bralevio.toyotoshi.view.items;

import android.view.View;

import com.bralevio.toyotoshi.model.Notice;

public class NoticeItem {

    private final Notice notice;
    private View view;

    public NoticeItem(Notice notice) {
        this.notice = notice;
    }

    public Notice getNotice() {
        return notice;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
