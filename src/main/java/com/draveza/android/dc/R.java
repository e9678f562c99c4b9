package com.draveza.android.dc;

public final class R {
    private R() {
    }
}
