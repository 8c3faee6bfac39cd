/*
 * Type token that lets Gson decode JSON objects into a HashMap<String, String>.
 */
package de.rendavia.mticket.ticket.storage;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

final class StringMapTypeToken extends TypeToken<HashMap<String, String>>
{
}
