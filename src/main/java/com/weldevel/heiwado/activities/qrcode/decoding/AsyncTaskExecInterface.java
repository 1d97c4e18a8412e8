/*
 * Contract for running an AsyncTask with typed arguments through one execute method.
 */
package com.weldevel.heiwado.activities.qrcode.decoding;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {

  <T> void execute(AsyncTask<T, ?, ?> task, T... args);

}
