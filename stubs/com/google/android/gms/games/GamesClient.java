// Stand-in for Google Play Games' GamesClient: keeps the view that Play Games popups attach to.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    private View viewForPopups;

    public Task<Void> setViewForPopups(View view) {
        // Only stores the view.
        viewForPopups = view;
        return Tasks.forResult(null);
    }
}
