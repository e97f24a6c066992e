package com.pelsabex.yiwifi.fragment;

/**
 * Despite its name, getUserId returns nothing; any result has to come back by some other path.
 */
public interface UserIdProvider {

    void getUserId();
}
