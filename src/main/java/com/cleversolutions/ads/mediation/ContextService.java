package com.cleversolutions.ads.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.Nullable;

/**
 * The contexts that the networks work in: the current activity and the application.
 * The non-null getters throw when there is none.
 */
public interface ContextService {
    Context getContext();

    @Nullable
    Context getContextOrNull();

    Activity getActivity();

    @Nullable
    Activity getActivityOrNull();

    Application getApplication();
}
