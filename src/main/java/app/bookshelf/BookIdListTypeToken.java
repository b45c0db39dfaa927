package app.bookshelf;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Captures List<String> as a Gson type; the engine argument is unused.
 */
class BookIdListTypeToken extends TypeToken<List<String>> {

    BookIdListTypeToken(BookShelfEngine engine) {

    }
}
