package com.norvaria.passenger;

/** Ids of the data-binding variables (what AGP's binding compiler would generate). */
public class BR {
    public static final int _all = 0;
    public static final int onClickListener = 1;
    public static final int viewModel = 2;
}
