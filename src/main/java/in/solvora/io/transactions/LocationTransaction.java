/*
 * GETs location with the cab code as the cab query parameter and returns the raw JSON text. Its
 * coordinates are longitude first, unlike HelpMessage's latitude-first location.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Returns the cab's location as the server's JSON text: "coordinates" as [longitude, latitude]
 * and "course".
 */
class LocationTransaction extends HttpTransaction<String, String> {

    LocationTransaction(UserModel user) {
        super(user);
    }

    @Override
    public String doGet(String cabCode) throws IOException {
        return execute(request(url("location").addQueryParameter("cab", cabCode)));
    }
}
