package tv.brid.domain;

import com.google.gson.Gson;

/**
 * Partner (publisher) settings from the API answer.
 */
public class Partner {

    private int id;
    private Program program;

    public int getId() {
        return id;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * These settings as JSON text, as handed to the web player page.
     */
    public String getJsonObject() {
        // Gson writes every non-transient field, program included, so a field added here also
        // reaches the page.
        return new Gson().toJson(this);
    }
}
