/*
 * Type token that lets Gson decode JSON arrays into a List<String>.
 */
package de.rendavia.mticket.ticket.storage;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class StringListTypeToken extends TypeToken<List<String>>
{
}
