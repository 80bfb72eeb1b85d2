package com.daldarix.upsdk;

class UpsMainActivity$5 implements Runnable {
    final UpsMainActivity activity;

    UpsMainActivity$5(UpsMainActivity paramUpsMainActivity) {
        activity = paramUpsMainActivity;
    }

    @Override
    public void run() {
        activity.contentScroll.scrollTo(0, 0);
    }
}
