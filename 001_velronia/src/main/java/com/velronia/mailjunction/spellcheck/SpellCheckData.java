/*
 * Finds misspelled words with the dictionary and Configuration of the SpellCheckWork singleton and
 * renders them as HTML for a servlet front end. startSpellCheck gets parallel lists of positions
 * and words from checkSpellingAndConstructIncorrectList. It then escapes the text and wraps each
 * word in a red link through wordReplace, and stores the lists in the HTTP session. wordReplace
 * uses startCondition and endCondition to accept only whole-word occurrences, and the three share
 * the currIndex, startFlag and endFlag fields, so the calls on one instance depend on each other's
 * state. getFormattedSuggestion builds the popup that posts choices back to FrontController.
 */
package com.velronia.mailjunction.spellcheck;

import com.swabunga.spell.engine.Configuration;
import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.event.StringWordTokenizer;
import com.swabunga.spell.event.WordTokenizer;
import com.velronia.commons.util.logging.LoggingFW;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

public class SpellCheckData {

    /**
     * Offset where wordReplace starts searching. startSpellCheck moves it past rejected
     * occurrences and keeps it from word to word, and nothing here resets it between
     * startSpellCheck calls.
     */
    private int currIndex = 0;

    /**
     * Set by endCondition when the word is followed by '&' or '<'. Together with startFlag it
     * marks an occurrence inside link markup written earlier, and wordReplace clears both on exit.
     */
    private boolean endFlag;
    
    SpellCheckWork spellObject;

    /**
     * Set by startCondition when the word is preceded by '=' or '>'.
     */
    private boolean startFlag = false;

    private Vector ignoredWords;

    private Hashtable autoReplaceWords;

    SpellDictionary dictObject;

    Configuration config;

    /**
     * dictObject is copied from the singleton once, so a later setUserDictionary on SpellCheckWork
     * does not reach instances already built, while addWord changes the dictionary they all share.
     */
    public SpellCheckData() {
        endFlag = false;
        ignoredWords = new Vector();
        autoReplaceWords = new Hashtable();
        spellObject = SpellCheckWork.getInstance();
        dictObject = SpellCheckWork.getInstance().dictionary;
        config = SpellCheckWork.getInstance().getConfiguration();
    }

    public void addWord(String word) {
        dictObject.addWord(word);
    }

    /**
     * Checks the words of the tokenizer and returns a list holding two lists:
     * the positions of the misspelled words and the misspelled words
     * themselves.
     */
    public final ArrayList checkSpellingAndConstructIncorrectList(WordTokenizer tokenizer, ArrayList ignoredWords, String originalText) {
        int errors = 0;
        boolean terminated = false;
        String word;
        StringBuffer output = new StringBuffer(100);
        ArrayList incorrectWords = new ArrayList(2);
        
        ArrayList words = new ArrayList(50);
        ArrayList indexes = new ArrayList(50);

        // The ignoredWords tested in this loop is the parameter, not the field of the same name.
        while (tokenizer.hasMoreWords() && !terminated) {
            word = tokenizer.nextWord();

            // skip words the caller asked to ignore
            if (ignoredWords.contains(word)) {
                output.append(word + " ");
                continue;
            }

            // A word the dictionary rejects is still let through if it holds a special character
            // such as '@' or an apostrophe, or matches an ignore option enabled in the
            // configuration.
            if (!isCorrect(word)) {

                // HACK: These are some special cases that SpellChecker's
                // isCorrect() method does not handle well.
                if (isSpecialCharacterWord(word))
                    continue;
                if (config.getBoolean("SPELL_IGNOREMIXEDCASE")
                    && isMixedCaseWord(word, tokenizer.isNewSentence()))
                    continue;
                if (config.getBoolean("SPELL_IGNOREUPPERCASE") && isUpperCaseWord(word))
                    continue;
                if (config.getBoolean("SPELL_IGNOREDIGITWORDS") && isDigitWord(word))
                    continue;
                if (config.getBoolean("SPELL_IGNOREINTERNETADDRESS") && isINETWord(word))
                    continue;
                if (ignoredWords.contains(word))
                    continue;

                // it appears that the word is not in the dictionary so it
                // could be spelled
                // incorrectly
                errors++;

                // A word with an auto-replacement is swapped in the tokenizer and is not added to
                // the result lists.
                if (autoReplaceWords.containsKey(word)) {
                    tokenizer.replaceWord((String) autoReplaceWords.get(word));
                    continue;
                }
                // Positions and words are appended in step, so entry i of indexes belongs to entry
                // i of words.
                indexes.add(new Integer(tokenizer.getCurrentWordPosition()));
                words.add(word);
                
            } else if (!config.getBoolean("SPELL_IGNORESENTENCECAPTILIZATION") && tokenizer.isNewSentence()) {
                // first word of a sentence starting with a lowercase letter
                if (Character.isLowerCase(word.charAt(0))) {
                    errors++;

                    indexes.add(new Integer(tokenizer.getCurrentWordPosition()));
                    words.add(word);
                    
                    StringBuffer buf = new StringBuffer(word);
                    buf.setCharAt(0, Character.toUpperCase(word.charAt(0)));
                }
            }
           
        }       
        
        incorrectWords.add(indexes);
        incorrectWords.add(words);
         
        return incorrectWords;

    }
    
    public ArrayList checkStringForOutput(String text, ArrayList ignoredWords, String originalText) {
        StringWordTokenizer tokens = new StringWordTokenizer(text);
        return checkSpellingAndConstructIncorrectList(tokens, ignoredWords, originalText);
    }
    
    /**
     * Tests the character right after the occurrence. It returns true for a space, '\r', '.', ','
     * or ASCII punctuation in '!'-'/', '<'-'@', '['-'`' and '{'-'~', and false for letters,
     * digits, ':', ';' and '\n'. wordReplace calls it only when at least two characters follow the
     * word's start offset plus length, so pos is in range. Example: in "helo world", "helo" at 0
     * is followed by ' ' and passes, while in "helos x" it is followed by 's' and fails.
     */
    public boolean endCondition(String bf,int wordIndex,String replaceWhat)
    {
        int pos=wordIndex+replaceWhat.length();
       
            
           if(bf.charAt(pos)=='&' || bf.charAt(pos)=='<')
            {
               endFlag=true;
            }
           if(bf.substring(wordIndex+replaceWhat.length(),wordIndex+replaceWhat.length()+1).equals(" ") || bf.charAt(wordIndex+replaceWhat.length())=='\r' || bf.substring(wordIndex+replaceWhat.length(),wordIndex+replaceWhat.length()+1).equals(".") || bf.substring(wordIndex+replaceWhat.length(),wordIndex+replaceWhat.length()+1).equals(","))
               {
                   return true;
               }
            if(bf.charAt(pos)>='!' && bf.charAt(pos)<='/' || bf.charAt(pos)>='<' && bf.charAt(pos)<='@' || bf.charAt(pos)>='[' && bf.charAt(pos)<='`' || bf.charAt(pos)>='{' && bf.charAt(pos)<='~') 
           {
               return true;
           }
           else
               return false;    
    }

    /**
     * Builds an HTML table with a close link that hides the element the layer expression evaluates
     * to. It has one row per suggestion linking to operation 38, a form for operation 38 prefilled
     * with the word, and a form for operation 40. Attribute values go through escapeHtml and query
     * values through URLEncoder with UTF-8. Any exception, including a null list from
     * getSuggestions, makes it return null.
     */
    public String getFormattedSuggestion(String word, int threshold, String index, String layer) {

        StringBuffer output = new StringBuffer("<table bgcolor=#D5D5D5>");
        output.append("<tr><td align=right><a href=# onclick=eval(" + layer + ").style.visibility='hidden'>X</a></td></tr>");

        try {
            String htmlWord = escapeHtml(word);
            String htmlIndex = escapeHtml(String.valueOf(index));
            String urlWord = URLEncoder.encode(word, "UTF-8");
            String urlIndex = URLEncoder.encode(String.valueOf(index), "UTF-8");
            List suggestions = getSuggestions(word, threshold);
            for (int i = 0; i < suggestions.size(); i++) {
                String suggestion = suggestions.get(i).toString();
                output.append("<tr><td onmouseover=\"this.style.backgroundColor='#FFFFFF'\" onmouseout=\"this.style.backgroundColor='#D5D5D5'\"><font color=black><a href=\"FrontController?operation=38&customWord=" + URLEncoder.encode(suggestion, "UTF-8") + "&index="
                        + urlIndex + "&currWord=" + urlWord + "\">" + escapeHtml(suggestion)
                        + "</font></td></tr>");
            }

            output.append("<tr><td><form action=FrontController>" + "<input type=hidden name=operation value=38>" + "<input type=hidden name=index value=\"" + htmlIndex + "\">" + "<input type=hidden name=currWord value=\"" + htmlWord + "\">"
                    + "<input type=text name=customWord value=\"" + htmlWord + "\" size=" + word.length() + ">" + "<input type=submit value=go>"
                    + "</form></td></tr>");

            output.append("<tr><td><form action=FrontController>" + "<input type=hidden name=operation value=40>" + "<input type=hidden name=currWord value=\"" + htmlWord + "\">" + "<input type=submit value=Add>"
                    + "</form></td></tr>");

            output.append("</table>");
            return output.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces &, <, >, double and single quotes with entities, so "a<b" becomes "a&lt;b". The
     * buffer starts 16 characters larger to absorb a few expansions.
     */
    private static String escapeHtml(String s) {
        StringBuffer buf = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public List getSuggestions(String word, int threshold) {
        try {
            return dictObject.getSuggestions(word, threshold);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isCorrect(String word) {
        if (dictObject.isCorrect(word)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true if the word contains one or more digits.
     * <p>
     * 
     * @param word
     *            The word to check.
     */
    private static final boolean isDigitWord(String word) {
        // Stops at the first digit found from the end, so "abc1" and "1st" both count, and an
        // empty word gives false.
        for (int i = word.length() - 1; i >= 0; i--) {
            if (Character.isDigit(word.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the word is an internet address such as "http://" or
     * "www.".
     * 
     * @param word
     *            The word to check.
     */
    public static final boolean isINETWord(String word) {
        String lowerCaseWord = word.toLowerCase();

        return lowerCaseWord.startsWith("http://")
                || lowerCaseWord.startsWith("www.")
                || lowerCaseWord.startsWith("ftp://")
                || lowerCaseWord.startsWith("https://")
                || lowerCaseWord.startsWith("ftps://");
    }

    /**
     * Returns true if the word contains a mixed case (not all uppercase or all
     * lowercase).
     * <p>
     * 
     * @param word
     *            The word to check.
     */
    private static final boolean isMixedCaseWord(String word,
            boolean startsSentence) {
        // The word must be non-empty, since charAt(0) is read first. At a sentence start the
        // second letter sets the mode, so "Hello" is judged lowercase and gives false, while
        // "HEllo" gives true. Index 0 is never scanned, so "iPhone" is true, and "Paris" off a
        // sentence start is true by its lowercase letters.
        int strLen = word.length();
        boolean isUpper = java.lang.Character.isUpperCase(word.charAt(0));
        if (startsSentence && isUpper && strLen > 1) {
            isUpper = java.lang.Character.isUpperCase(word.charAt(1));
        }

        if (isUpper) {
            for (int i = word.length() - 1; i > 0; i--) {
                if (java.lang.Character.isLowerCase(word.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        for (int i = word.length() - 1; i > 0; i--) {
            if (java.lang.Character.isUpperCase(word.charAt(i))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the word contains special characters, i.e. !@#$%^&*()_+-=
     * <p>
     * 
     * @param word
     *            The word to check.
     */
    private static final boolean isSpecialCharacterWord(String word) {
        // Digits, ',', '.', ':', ';' and '?' are not counted, so "e.g." is not special but "x@y"
        // and "don't" are.
        for (int i = word.length() - 1; i >= 0; i--) {
            if ((word.charAt(i) >= '!' && word.charAt(i) <= '+')
                    || word.charAt(i) == '-'
                    || word.charAt(i) == '/'
                    || (word.charAt(i) >= '<' && word.charAt(i) <= '>')
                    || word.charAt(i) == '@'
                    || (word.charAt(i) >= '[' && word.charAt(i) <= '`')
                    || (word.charAt(i) >= '{' && word.charAt(i) <= '~')) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the word contains only uppercase letters.
     * <p>
     * 
     * @param word
     *            The word to check.
     */
    private static final boolean isUpperCaseWord(String word) {
        // Digits and punctuation are not lowercase, so "ABC1", "123" and an empty word all give
        // true.
        for (int i = word.length() - 1; i >= 0; i--) {
            if (java.lang.Character.isLowerCase(word.charAt(i))) {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Tests the character just before the occurrence. It returns true after '\n', a space, '.',
     * ',' or punctuation in '!'-'/', ':'-'@', '['-'`' and '{'-'~', and false after a letter or
     * digit. Unlike endCondition it accepts ':' and ';'. wordReplace calls it only when wordIndex
     * is at least 1.
     */
    public boolean startCondition(String bf, int wordIndex, String replaceWhat)
    {
        int beforeChar=wordIndex-1;
        int pos=wordIndex-1;
        
      if(bf.length()>(pos) && wordIndex >= 0)
      {
      
          // '=' or '>' before the word matches link text written earlier, as in "&word=helo" or
          // "<b>helo".
          if(bf.charAt(pos)=='=' || bf.charAt(pos)=='>' )
           {
               startFlag=true;
           }
      
          if(bf.charAt(beforeChar)=='\n' || bf.substring(beforeChar, wordIndex).equals(" ") || bf.substring(beforeChar, wordIndex).equals(".") || bf.substring(beforeChar, wordIndex).equals(","))
          {
              return true;
          }
          if(bf.charAt(pos)>='!' && bf.charAt(pos)<='/' || bf.charAt(pos)>=':' && bf.charAt(pos)<='@' || bf.charAt(pos)>='[' && bf.charAt(pos)<='`' || bf.charAt(pos)>='{' && bf.charAt(pos)<='~') 
          {
              return true;
          }
          
      else
          return false;
      }
      else
        return false;
    }
    
    /**
     * Returns the marked-up paragraph with newlines as <br> and carriage returns dropped, after
     * storing the [positions, words] lists in the session as "incorrectWords". Each link passes
     * the word, its tokenizer position and the layer name abc0, abc1 and so on to
     * getIncorrectList. On any exception it logs and returns an empty string.
     */
    public String startSpellCheck(String paragraph,ArrayList ignoredWords, String originalText,HttpServletRequest request)
    {
        try
        {
            ArrayList results=checkStringForOutput(paragraph,ignoredWords,originalText);
            ArrayList incorrectWords=(ArrayList)results.get(1);
            ArrayList indexes=(ArrayList)results.get(0);
            int index=0;
            // The text is escaped before the search, so the markup goes into escaped text while
            // the index in each link stays the tokenizer position in the unescaped text.
            paragraph=escapeHtml(paragraph);
            for (int i = 0; i < incorrectWords.size(); i++) {
                index=((Integer)indexes.get(i)).intValue();
                String old=paragraph;
                // If a word cannot be placed, currIndex returns to start, so the failed search
                // does not move the start point for later words. After a replacement currIndex is
                // not advanced.
                int start=currIndex, last;
                // an occurrence inside a longer word or inside earlier markup is passed over: search on
                do {
                    last=currIndex;
                    // Example: for "helo helo" the first "helo" is wrapped at 0. The second search
                    // starts again from 0 and skips the copies inside "&word=helo&" and "<b>helo<"
                    // by their flags, then wraps the plain second "helo". The loop stops when the
                    // text changes or wordReplace no longer moves currIndex.
                    paragraph=wordReplace(paragraph,"<a href=# onclick=getIncorrectList('&word=" +incorrectWords.get(i).toString()+"&index=" + index + "',event,abc"+i+")>" + "<font color=red>" + "<b>" + incorrectWords.get(i).toString() + "</b>" + "</font>" + "</a>",incorrectWords.get(i).toString(), currIndex);
                } while (paragraph.equals(old) && currIndex != last);
                if (paragraph.equals(old))
                    currIndex=start;
            }
            // Line breaks become <br> only after all searches, so startCondition still sees '\n'
            // before a word that starts a line.
            paragraph = paragraph.replaceAll("\\n", "<br>");
            paragraph = paragraph.replaceAll("\\r", "");
           
            request.getSession().setAttribute("incorrectWords", results);
            return paragraph;
        }
        catch(Exception e)
        {
            LoggingFW.log(40000, this, e.getMessage(), e);
        }
        return "";
    }
    
    /**
     * Replaces the first occurrence at or after index that passes its boundary tests, or otherwise
     * moves currIndex one past it, and returns the input unchanged when nothing is replaced. An
     * occurrence at offset 0 is tested only by endCondition, and one with at most one character
     * after it only by startCondition. One meeting both is replaced untested. For "ab cat." the
     * "cat" at 3 gives 3+3+1 = 7 ≥ 7, so only the space before it is checked.
     */
    private String wordReplace(String input,String replaceWith,String replaceWhat,int index)
    {
        StringBuffer bf=new StringBuffer(input);
        
        int wordIndex = bf.indexOf(replaceWhat,index);
        if (wordIndex == -1)
            return input;
        
    if(wordIndex-1==-1 && wordIndex+replaceWhat.length()+1>=input.length())
    {
        bf.replace(wordIndex, wordIndex + replaceWhat.length(), replaceWith);
    }
    else
    {
        if(wordIndex-1==-1)
        {
            if(endCondition(bf.toString(),wordIndex,replaceWhat))
            {
               // startCondition is not called on this path, so startFlag is still false and a
               // passing occurrence is always replaced.
               if(startFlag==true && endFlag==true){
                   
                 currIndex=wordIndex+1;  
               } 
               else
               {
                   bf.replace(wordIndex, wordIndex + replaceWhat.length(), replaceWith);
               }
            }
            else
            {
                currIndex=wordIndex+1;
            }
          
        }
        else if(wordIndex+replaceWhat.length()+1>=input.length())
        {
         if(startCondition(bf.toString(),wordIndex,replaceWhat))
         {
             if(startFlag==true  && endFlag==true)
             { 
                 currIndex=wordIndex+1;
             }
             else
             {
                 bf.replace(wordIndex, wordIndex + replaceWhat.length(), replaceWith);
             }
         }
         else
         {
             currIndex=wordIndex+1;
         }  
         
        }
        else
        {
            if(startCondition(bf.toString(),wordIndex,replaceWhat))
            {
                if(endCondition(bf.toString(),wordIndex,replaceWhat))
                {
                    // Both flags together mean the word sits between '='/'>' and '&'/'<', that is
                    // inside an earlier link, so it is skipped rather than wrapped again.
                    if(startFlag==true && endFlag==true)
                    {
                        currIndex=wordIndex+1;
                    }
                    else
                    {
                        bf.replace(wordIndex, wordIndex + replaceWhat.length(), replaceWith);
                    }
                }
                else
                {
                    currIndex=wordIndex+1;
                }
            }
            else
            {
                currIndex=wordIndex+1;
            }
            
        }
        
              
        
    }
    // Clearing the flags here keeps one occurrence's markup test from affecting the next search.
    startFlag=false;
    endFlag=false;
    return bf.toString();
    }
    
     
}
