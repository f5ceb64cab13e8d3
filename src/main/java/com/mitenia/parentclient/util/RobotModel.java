package com.mitenia.parentclient.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Robot models. A toy id starts with the code of its model, e.g. "S1..." or "M8...".
 */
public enum RobotModel {
    S1, M1, M2, M8, V8, N1;

    /**
     * The model of the robot with the given toy id, or null when there is no toy id or its prefix
     * names no known model.
     */
    public static RobotModel getRobotModel(String toyId) {
        if (TextUtils.isEmpty(toyId)) {
            return null;
        }
        String id = toyId.trim().toUpperCase(Locale.US);
        for (RobotModel model : values()) {
            if (id.startsWith(model.name())) {
                return model;
            }
        }
        return null;
    }
}
