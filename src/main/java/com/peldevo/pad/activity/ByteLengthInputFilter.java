/*
 * An EditText InputFilter that measures the incoming text and the current field content by its own
 * byte count. It returns the incoming text unchanged, a shortened copy that fits the rest of the
 * 20-byte budget, or an empty string when the field is already full.
 */
package com.peldevo.pad.activity;

import android.text.InputFilter;
import android.text.Spanned;

// Limits input to 20 bytes, counting characters outside Latin-1 as two.
public final class ByteLengthInputFilter
        implements InputFilter
{

    public ByteLengthInputFilter()
    {
    }

    /**
     * Measures all of charsequence and all of spanned; the index arguments are not used.
     */
    public final CharSequence filter(CharSequence charsequence, int i, int j, Spanned spanned, int k, int l)
    {
        int i1 = getByteLength(charsequence);
        int j1 = getByteLength(spanned);
        if (20 - i1 - j1 < 0)
        {
            if (j1 < 20)
            {
                // k1 is the byte budget left, and characters are kept in order until one would
                // push it below zero. Example: 17 bytes are already in the field and two wide
                // characters are typed. k1 starts at 3, the first character leaves 1 and is kept,
                // and the second would leave -1, so only one is inserted.
                int k1 = 20 - j1;
                StringBuilder stringbuilder = new StringBuilder(k1);
                int l1 = charsequence.length();
                int i2 = 0;
                do
                {
                    if (i2 >= l1)
                    {
                        break;
                    }
                    String s = String.valueOf(charsequence.charAt(i2));
                    if (s.matches("[^\\x00-\\xff]"))
                    {
                        k1 -= 2;
                    } else
                    {
                        k1--;
                    }
                    if (k1 < 0)
                    {
                        break;
                    }
                    stringbuilder.append(s);
                    i2++;
                } while (true);
                // A shortened result is a plain String, so any spans on the incoming text are
                // dropped.
                charsequence = stringbuilder.toString();
            } else
            {
                // With 20 or more bytes already present, nothing is inserted.
                charsequence = "";
            }
        }
        return charsequence;
    }

    /**
     * Returns 0 for null. Otherwise it adds 2 for each character outside \x00-\xff and 1 for each
     * other character.
     */
    private static int getByteLength(CharSequence charsequence)
    {
        int i = 0;
        if (charsequence != null)
        {
            int j = 0;
            do
            {
                if (i >= charsequence.length())
                {
                    break;
                }
                String s = String.valueOf(charsequence.charAt(i));
                if (s.matches("[^\\x00-\\xff]"))
                {
                    j += 2;
                } else
                {
                    j++;
                }
                i++;
            } while (true);
            return j;
        }
        return i;
    }
}
