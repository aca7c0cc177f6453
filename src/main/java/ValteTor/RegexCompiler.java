package ValteTor;

import java.util.regex.Pattern;

class RegexCompiler
    {
       private int flags = 0;
       private Pattern pattern = null;

       /**
        * Option bits other than 1, 2 and 4 are ignored.
        */
       public RegexCompiler(String regex, int options)
           {
           this.flags = 0;
           // option bits 1, 2 and 4 map to Pattern.DOTALL, Pattern.MULTILINE and Pattern.CASE_INSENSITIVE
           if ((options & 1) == 1)
              flags |= Pattern.DOTALL;
           if ((options  & 2) == 2)
              flags |= Pattern.MULTILINE;
           if ((options & 4) == 4)
              flags |= Pattern.CASE_INSENSITIVE;
           // An invalid pattern makes Pattern.compile throw PatternSyntaxException, so
           // construction fails.
           pattern = Pattern.compile (regex, flags);
           }
       public RegexCursor match(String input)
           {
           return new RegexCursor (input, pattern.matcher(input));
           }
    }
