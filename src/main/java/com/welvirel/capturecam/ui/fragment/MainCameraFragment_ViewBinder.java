package com.welvirel.capturecam.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Simply allows for a call to a non-static bind method.
 */
public final class MainCameraFragment_ViewBinder
        implements ViewBinder<MainCameraFragment> {
    /**
     * Creates the binding that assigns views found from source onto target fields.
     */
    @Override public Unbinder bind(Finder finder, MainCameraFragment target, Object source) {
        return new MainCameraFragment_ViewBinding<>(target, finder, source);
    }
}
