package com.beldarix.beldarix2015.fragment;

/**
 * A fragment that handles the back press itself. Returns true when it consumed it (closed a sheet,
 * went back a page), false to leave it to the host.
 */
public interface IOnBackPressed {
    boolean onBackPressed();
}
