// Stand-in for the kosalgeek genasync12 library (not served by any registry): receives a request's reply text.
package com.kosalgeek.genasync12;

public interface AsyncResponse {
    void processFinish(String output);
}
