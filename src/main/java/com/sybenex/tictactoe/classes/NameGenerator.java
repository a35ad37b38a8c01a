/*
 * Produces random pronounceable upper-case names from weighted consonant and vowel fragments. The
 * constructor fills a pool with 100 of them, and getRandomName draws from that pool. Every call to
 * generate also appends its result to the pool.
 */
package com.sybenex.tictactoe.classes;

import cat.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NameGenerator {
    
    private int START_WITH_VOCAL=0;
    private int START_WITH_CONSONANT=1;
    
    private List<String> list=null;
    private Random random = null;
  
    /**
     * Fragments that appear more than once in the array are picked more often; "a" is twice as
     * likely as "o".
     */
    private final String[] VOCALS = {"a","a","ai","ea","ae",
       "e","e","ei",
       "i","i",
       "o",
       "u"
    };
    
    private final String[] CONSONANTS = { "b", "b", "br", "bl",
       "c", "c", "cl", "cr",
       "d", "d", "dr",
       "f", "fr", "fl",
       "g", "gl", "gr",
       "h",
       "j",
       "k", "kr",
       "l", "l", "ll",
       "m", "m", "m",
       "n", "n", "nt",
       "p", "p", "pr", "pl",
       "q", "qu",
       "r", "r", "rr",
       "s", "s", "s", "st",
       "t", "t", "tr",
       "v",
       "w", "wh",
       "x",
       "z"    
    };
    
    private final String[] NUMS = { "0","1","2","3","4","5","6","7","8","9" };
       
    
    /**
     * Pre-fills the pool so that getRandomName always has entries to choose from.
     */
    public NameGenerator() {
        super();
        list = new ArrayList<String>(100);
        random = new Random();
        
        for (int i = 0; i < 100; i++) {
            generate();
        }
        
    }
    
    /**
     * Any entry is equally likely, including names added by later generate calls; the pool may
     * contain duplicates.
     */
    public String getRandomName(){
        int index=random.nextInt(list.size());
        return list.get(index);
    }
    
    public String generate(){
        StringBuffer buffer = new StringBuffer();        
        // Number of consonant-vowel syllables: 2 or 3.
        int s = (random.nextInt(2)+2);        
        // Values 1 to 3 are clamped to START_WITH_CONSONANT, so a name starts with a vowel
        // fragment only when type is 0, that is one time in four.
        int type = random.nextInt(4);
        if (type>START_WITH_CONSONANT) type=START_WITH_CONSONANT;
        
        for (int i = 0; i < s; i++) {
            if (i==0 && type==START_WITH_VOCAL){
                int index = random.nextInt(VOCALS.length);
                buffer.append(VOCALS[index]);
            }
            
            int index = random.nextInt(CONSONANTS.length);
            buffer.append(CONSONANTS[index]);  
            
            index = random.nextInt(VOCALS.length);
            buffer.append(VOCALS[index]);  
            
            
        }
        
        String str = StringUtils.toUpperCase( StringUtils.copy(buffer.toString(), 8) );
        // Each generated name grows the shared pool.
        list.add( str );
        return str;
    }
    

    
}
