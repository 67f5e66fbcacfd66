/*
 * Masks listed words in text with '*'. The singleton's constructor reads a comma-separated list
 * from words_mask.txt in the app cache directory and builds a character trie with loadWords.
 * maskText returns the input unchanged when no list was loaded; otherwise replaceWords scans from
 * left to right and masks the longest listed word starting at each position.
 */
package quatetia;

import java.io.File;
import java.util.HashMap;

public class WordMasker {

	private static WordMasker instance;
	/**
	 * A trie: Character keys map to child maps, and each child map has "IsEnd" set to 1 if a word
	 * ends there and 0 otherwise. The root map has no "IsEnd" key.
	 */
	private HashMap wordTree;
	/**
	 * 获取单例对象
	 * 
	 * @return
	 */
	public static WordMasker getInstance() {
		if (instance == null) {
			instance = new WordMasker();
		}

		return instance;
	}
	
	private WordMasker(){
		try {

			String path = ApplicationHolder.getAppContext().getCacheDir().getAbsolutePath() + File.separator + "words_mask.txt";
			byte[] bytes = AssetUtils.readBytes(path);
			if(bytes == null){
				SdkLog.log("No word masking json file");
				return;
			}
			String content = new String(bytes);
			// Pieces are split on commas only, so spaces around a word stay part of it. An empty
			// piece, such as one from ",,", adds nothing to the tree.
			String[] words = content.split(",");
			loadWords(words);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * word replace
     * @param str
     * @return
     */
    public String replaceWords(String str) {
        // Example with the words "ab" and "abc": for "xabcd", position 0 has no match, and
        // position 1 matches "abc" with length 3, giving "x***d". The scan then jumps past the
        // masked span, so masked spans never overlap.
        StringBuilder builder = new StringBuilder(str);
        int strLen = str.length();
        int pos = 0;
        while (pos < strLen) {
            // 如果匹配到关键词，则替换成*
            int matchLen = matchLength(str, pos);
            if (matchLen > 0) {
                for (int replaceI = 0; replaceI < matchLen; replaceI++) {
                    builder.setCharAt(pos + replaceI, '*');
                }
                pos += matchLen;
            } else {
                pos++;
            }
        }
        return builder.toString();
    }
    
	/**
	 * Mask the words
	 * 
	 * @param msg
	 * @return
	 */
	public String maskText(String msg) {
		// wordTree stays null when no word file was read.
		if (wordTree == null) {
			return msg;
		}
		return replaceWords(msg);
	}

	/**
	 * 加载词汇列表
	 * 
	 * @param keyWordList
	 */
	public void loadWords(String[] keyWordList) {
		// Replaces any earlier tree completely, so only the latest list is used.
		wordTree = new HashMap<Character, Object>(keyWordList.length);

		for (String keyWord : keyWordList) {

			HashMap nowMap = wordTree;
			for (int charI = 0; charI < keyWord.length(); charI++) {

				char character = keyWord.charAt(charI);

				// Words sharing a prefix reuse the same nodes, so "ab" and "abc" share the a and b
				// nodes.
				if (nowMap.containsKey(character)) {
					nowMap = (HashMap) nowMap.get(character);
				} else {
					HashMap newWordDict = new HashMap();
					newWordDict.put("IsEnd", 0);
					nowMap.put(character, newWordDict);
					nowMap = newWordDict;
				}

				if (charI == keyWord.length() - 1) {
					// A word that is a prefix of a longer one keeps its end mark, because a later
					// word only walks through that node.
					nowMap.put("IsEnd", 1);
				}
			}
		}

	}

	/**
	 * 过滤指定的内容
	 * 
	 * @param toFilter
	 * @param startI
	 * @return
	 */
	private int matchLength(String toFilter, int startI) {

		HashMap nowdict = wordTree;
		int matchLen = 0;
		int wordLen = 0;

		for (int charI = startI; charI < toFilter.length(); charI++) {

			char nowChar = toFilter.charAt(charI);

			// Only child maps are reached here, and each one has an "IsEnd" entry, so the Integer
			// read below always finds a value.
			HashMap nextDict = (HashMap) nowdict.get(nowChar);

			if (nextDict == null) {
				break;
			}

			nowdict = nextDict;
			matchLen++;

			// a word ends here; matching goes on for a longer word
			if ((Integer) nextDict.get("IsEnd") == 1) {
				wordLen = matchLen;
			}
		}

		// Returns the length of the longest word that ends on the path, not how deep the walk
		// went. With the words "ab" and "abcd", the input "abcx" walks a, b and c, but returns 2.
		return wordLen;
	}

}
