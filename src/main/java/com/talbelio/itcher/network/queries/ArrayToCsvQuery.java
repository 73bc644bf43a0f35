/*
 * Joins an array of objects into one comma-separated string by calling toString on each element,
 * with no quoting or escaping.
 */
package com.talbelio.itcher.network.queries;

public class ArrayToCsvQuery
{
    private Object[] values;

    public ArrayToCsvQuery(Object[] _values)
    {
        values = _values;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < values.length; i++) {
            builder.append(values[i].toString());
            // The comma goes only between elements, so {1, 2, 3} gives "1,2,3"; an empty array
            // gives an empty string.
            if (i < values.length - 1)
                builder.append(",");
        }

        return builder.toString();
    }
}
