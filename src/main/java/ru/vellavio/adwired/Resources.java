/*
 * Lazily made single holder of the fixed Russian texts of the open-link confirmation dialog;
 * getInstance ignores its context argument.
 */
package ru.vellavio.adwired;

import android.content.Context;

/**
 * The texts the banner views show.
 */
public class Resources {

    private static Resources s_Instance;

    public final String open_link_title = "Переход по ссылке";
    public final String open_link_message = "Открыть ссылку в браузере?";
    public final String dialog_yes = "Да";
    public final String dialog_no = "Нет";

    public static synchronized Resources getInstance(Context context) {
        if (s_Instance == null) {
            s_Instance = new Resources();
        }
        return s_Instance;
    }
}
