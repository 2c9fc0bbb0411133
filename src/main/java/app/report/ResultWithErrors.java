/*
 * Pairs a result string with a list of error messages.
 */
package app.report;

import java.util.List;

public final class ResultWithErrors
{

    public final String toString()
    {
        // With result "ok" and an empty list, the output is "\n { \n result ok,\n errors []\n }
        // \n".
        return (new StringBuilder("\n { \n result ")).append(result).append(",\n errors ").append(errors).append("\n } \n").toString();
    }

    public String result;
    public List<String> errors;
}
