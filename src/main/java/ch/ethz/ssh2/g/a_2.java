package ch.ethz.ssh2.g;

public final class a_2
{
    public static String[] a(String s, char c)
    {
        int i = 0;
        for(int j = 0; j < s.length(); j++)
            if(s.charAt(j) == c)
                i++;

        String tokens[] = new String[i + 1];
        int k = 0;
        for(int l = 0; l < tokens.length; l++)
            if(k >= s.length())
                tokens[l] = "";
            else
            {
                int i1 = s.indexOf(c, k);
                if(i1 == -1)
                    i1 = s.length();
                tokens[l] = s.substring(k, i1);
                k = i1 + 1;
            }

        return tokens;

    }

}
