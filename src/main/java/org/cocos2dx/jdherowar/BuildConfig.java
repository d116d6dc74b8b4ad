package org.cocos2dx.jdherowar;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
