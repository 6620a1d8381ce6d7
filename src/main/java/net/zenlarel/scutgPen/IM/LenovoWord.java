/*
 * Reads the candidate words stored for a character index from a binary word library. The path sits
 * in a static field shared by every instance, so SetWordLibPath must run first. Each index has a
 * 24-byte little-endian header giving word counts and the offset of its 16-byte word records.
 * getLenovoWord decodes and filters those records and also appends them to three running vectors.
 * The GB helpers map between two-byte GB2312 codes and those indices.
 */
package net.zenlarel.scutgPen.IM;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Comparator;
import java.util.Vector;

public class LenovoWord {
	
	/**
	 * 联想模式枚举
	 */
	public class LenovoType{
		public static final int ALL = 1;
		public static final int TwoCharOnly = 2;
		public static final int ThreeCharOnly = 3;
		public static final int FourCharOnly = 4;
	}
	
	/**
	 * 联想词输出结果 
	 */
	public class ResultClass
	{
		/**
		 * Holds up to Count words. wordCount is -1 when the file is missing or reading fails, and
		 * 0 when the index has no entries; wordArray is null in both cases.
		 */
		tagWord[] wordArray;
		int wordCount;
	} 
	
	/**
	 * 词与词频信息
	 */
	public class WordWithFrequence
	{
		public tagWord word;
		public long  uFrequence;
		public WordWithFrequence()
		{
			word = new tagWord();
		}
		
		/**
		 * 复制函数
		 */
		public WordWithFrequence copyFrom(WordWithFrequence k)
		{
			// Copies only the first uCharCount codes; slots beyond that keep their previous
			// values.
			for(int i=0;i<k.word.uCharCount;i++)
			{
				word.uChar[i] = k.word.uChar[i];
			}
			word.uCharCount = k.word.uCharCount;
			uFrequence = k.uFrequence;
			return this;
		}
		public boolean equals(WordWithFrequence k)
		{
			if(word.uCharCount==k.word.uCharCount)
			{
				for(int i=0;i<k.word.uCharCount;i++)
				{
					if(word.uChar[i]!=k.word.uChar[i])
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
		
		public boolean lessThan(WordWithFrequence k)
		{
			return uFrequence < k.uFrequence;
		}
	}
	
	public class WordWithIndex implements Comparator<WordWithIndex>
	{
		public WordWithFrequence word;
		public long index;
		/**
		 * Orders by ascending frequency; equal frequencies compare as 0, so the stored index never
		 * breaks ties.
		 */
		public int compare(WordWithIndex object1, WordWithIndex object2) {
			long emp1Freq = object1.word.uFrequence;
			long emp2Freq = object2.word.uFrequence;
			if (emp1Freq > emp2Freq) {
				return 1;
			} else if (emp1Freq < emp2Freq) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	public class tagWord
	{
		public tagWord()
		{
			uChar = new int[4];
		}
		public int[] uChar;
		public int uCharCount;
		public boolean equals(tagWord k)
		{
			if(k.uCharCount==uCharCount)
			{
				for(int i=0;i<uCharCount;i++)
				{
					if(uChar[i]!=k.uChar[i])
					{
						return false;
					}
				}
				return true;
			}
			return false;
		}
		public int elementAt(int k)
		{
			return uChar[k];
		}
		
	}
	
	/**
	 * 按词频比较
	 */
	public class FrequenceComparator implements Comparator {
		/**
		 * Same ascending-frequency order as WordWithIndex.compare, for raw Comparator use; it
		 * throws ClassCastException if given anything but WordWithIndex.
		 */
		public int compare(Object emp1, Object emp2) {
			long emp1Freq = ((WordWithIndex) emp1).word.uFrequence;
			long emp2Freq = ((WordWithIndex) emp2).word.uFrequence;
			if (emp1Freq > emp2Freq) {
				return 1;
			} else if (emp1Freq < emp2Freq) {
				return -1;
			} else {
				return 0;
			}
		}
	}
	
	/**
	 * Fields decoded from a 24-byte header, all little-endian: uIndex bytes 0-1, uCount 2-3,
	 * uAddress 4-7, the manual flag set if byte 8 or 11 is nonzero, uManAddress 12-15,
	 * uLastManAddress 16-19, uManCount 20-21, uDelManCount 22-23.
	 */
	public static class WordInfo
	{
		public int uIndex;
		public int uCount;
		public long uAddress;
		public boolean bIsManul;		
		public long uManAddress;
		public long uLastManAddress;
		public int uManCount;
		public int uDelManCount;
	};
	public class AddWord
	{
		public WordWithFrequence word;
		public int uAddress;
		public boolean bDelete;
	};
	
	final static int GB1 = 3755;
	final static int GB2 = 6763;
	final static short WORDSIZE = 16;
	/**
	 * Byte sizes of a word record and of a per-index header; index n's header starts at n*24, e.g.
	 * index 5 at byte 120.
	 */
	final static short WORDINFOSIZE = 24;
	final static short ADDWORDSIZE = 24;
	
	private static String m_sWordLibPath;
    /**
     * getLenovoWord only appends to these three vectors, one element each per returned word, so
     * results from successive calls accumulate.
     */
    private Vector<tagWord> m_vResult = new Vector<tagWord>();
	private Vector<Long> m_frequence = new Vector<Long>();
	private Vector<Long> m_index = new Vector<Long>();
	private WordInfo m_curWord;
	
	/**
	 * 设置词库路径
	 * @param _sWordLibPath 词库文件路径
	 */
    public void SetWordLibPath(String _sWordLibPath)
    {
    	m_sWordLibPath = _sWordLibPath;
    }
    
    /**
     * Returns the total entries stored for an index, automatic plus manual, or 0 if opening,
     * seeking or reading throws.
     */
    public int CountWordByIndex(int index)
    {
    	try
		{
			File file = new File(m_sWordLibPath);
			RandomAccessFile oWordLibFile = null;
			oWordLibFile = new RandomAccessFile(file, "rw");
			if(oWordLibFile==null)
			{
				return 0;
			}
			
			WordInfo wordInfo = new WordInfo();
			
			oWordLibFile.seek(index * WORDINFOSIZE);
			byte[] buffer = new byte[WORDINFOSIZE];
			oWordLibFile.read(buffer,0,WORDINFOSIZE);
			wordInfo.uIndex=(buffer[0]&0xff)|((buffer[1]&0xff)<<8);
			wordInfo.uCount=(buffer[2]&0xff)|((buffer[3]&0xff)<<8);
			wordInfo.uAddress=((long)(buffer[4]&0xff))|((long)(buffer[5]&0xff)<<8)|((long)(buffer[6]&0xff)<<16)|((long)(buffer[7]&0xff)<<24);
			wordInfo.bIsManul=(buffer[8]!=0)|(buffer[11]!=0)?true:false;
			wordInfo.uManAddress=((long)(buffer[12]&0xff))|((long)(buffer[13]&0xff)<<8)|((long)(buffer[14]&0xff)<<16)|((long)(buffer[15]&0xff)<<24);
			wordInfo.uLastManAddress=((long)(buffer[16]&0xff))|((long)(buffer[17]&0xff)<<8)|((long)(buffer[18]&0xff)<<16)|((long)(buffer[19]&0xff)<<24);
			wordInfo.uManCount=(buffer[20]&0xff)|((buffer[21]&0xff)<<8);
			wordInfo.uDelManCount=(buffer[22]&0xff)|((buffer[23]&0xff)<<8);
			
			oWordLibFile.close();
			
			return wordInfo.uCount+wordInfo.uManCount;
		}
		catch(Exception e)
		{
			return 0;
		}
    }
	
	/**
	 * 获取Index联想词
	 * @param index 字的索引
	 * @param Count 最多取出联想词个数
	 * @param Ltype 联想词类型 参照LenovoType
	 * @return 联想结果
	 */
	public ResultClass getLenovoWord(int index,int Count,int Ltype)
	{
		ResultClass pResult = new ResultClass();
		try
		{
			File file = new File(m_sWordLibPath);
			// Checked before opening because mode rw would otherwise create an empty file.
			if(!file.exists())
			{
				pResult.wordArray = null;
				pResult.wordCount = -1;
				return pResult;
			}
			RandomAccessFile oWordLibFile = null;
			
			oWordLibFile = new RandomAccessFile(file, "rw");
			if(oWordLibFile==null)
			{
				pResult.wordArray = null;
				pResult.wordCount = -1;
				return pResult;
			}
			
			WordInfo m_curWord = new WordInfo();
			
			oWordLibFile.seek(index * WORDINFOSIZE);
			byte[] buffer = new byte[WORDINFOSIZE];
			oWordLibFile.read(buffer,0,WORDINFOSIZE);
			m_curWord.uIndex=(buffer[0]&0xff)|((buffer[1]&0xff)<<8);
			m_curWord.uCount=(buffer[2]&0xff)|((buffer[3]&0xff)<<8);
			m_curWord.uAddress=((long)(buffer[4]&0xff))|((long)(buffer[5]&0xff)<<8)|((long)(buffer[6]&0xff)<<16)|((long)(buffer[7]&0xff)<<24);
			m_curWord.bIsManul=(buffer[8]!=0)|(buffer[11]!=0)?true:false;
			m_curWord.uManAddress=((long)(buffer[12]&0xff))|((long)(buffer[13]&0xff)<<8)|((long)(buffer[14]&0xff)<<16)|((long)(buffer[15]&0xff)<<24);
			m_curWord.uLastManAddress=((long)(buffer[16]&0xff))|((long)(buffer[17]&0xff)<<8)|((long)(buffer[18]&0xff)<<16)|((long)(buffer[19]&0xff)<<24);
			m_curWord.uManCount=(buffer[20]&0xff)|((buffer[21]&0xff)<<8);
			m_curWord.uDelManCount=(buffer[22]&0xff)|((buffer[23]&0xff)<<8);
			
			oWordLibFile.seek(m_curWord.uAddress);
			// Sizes the record array for both sections, e.g. uCount 3 plus uManCount 2 gives 5
			// records.
			int uCount = m_curWord.uCount + m_curWord.uManCount;
			if (uCount == 0)
			{
				pResult.wordArray = null;
				pResult.wordCount = 0;
				oWordLibFile.close();
				return pResult;
			}
			
			WordWithFrequence[] pWords = new WordWithFrequence[uCount];
			for(int pwi=0;pwi<uCount;pwi++)
			{
				pWords[pwi] = new WordWithFrequence();
			}
			int cnt = m_curWord.uCount;
			// Records are decoded from the file only when the manual flag is clear. Bytes 10-11 of
			// each 16-byte record are skipped, and the frequency is an unsigned 32-bit value
			// widened to long.
			if (!m_curWord.bIsManul)
			{
				byte[] fBuffer = new byte[uCount * WORDSIZE];
				oWordLibFile.read(fBuffer,0,uCount * WORDSIZE);
				for (int ui=0;ui<uCount;ui++)
				{
				    int offset = ui*WORDSIZE;
					pWords[ui].word.uChar[0] = (fBuffer[offset+0]&0xff)|((fBuffer[offset+1]&0xff)<<8);
					pWords[ui].word.uChar[1] = (fBuffer[offset+2]&0xff)|((fBuffer[offset+3]&0xff)<<8);
					pWords[ui].word.uChar[2] = (fBuffer[offset+4]&0xff)|((fBuffer[offset+5]&0xff)<<8);
					pWords[ui].word.uChar[3] = (fBuffer[offset+6]&0xff)|((fBuffer[offset+7]&0xff)<<8);
					pWords[ui].word.uCharCount = (fBuffer[offset+8]&0xff)|((fBuffer[offset+9]&0xff)<<8);
					pWords[ui].uFrequence = ((long)(fBuffer[offset+12]&0xff))|((long)(fBuffer[offset+13]&0xff)<<8)|((long)(fBuffer[offset+14]&0xff)<<16)|((long)(fBuffer[offset+15]&0xff)<<24);
				}
			}

			int j;
			Vector<WordWithIndex> WordVector = new Vector<WordWithIndex>(); //存放联想词(词向量)
			// Only the first uCount records, the automatic section, are considered. A word is kept
			// when Ltype is ALL or its code count equals Ltype, e.g. Ltype 2 keeps two-character
			// words.
			for(j=0;j<cnt;j++)
			{
				if (Ltype == LenovoType.ALL || pWords[j].word.uCharCount == Ltype)
				{
					WordWithIndex wordWithIndex = new WordWithIndex();
					wordWithIndex.word = pWords[j];
					wordWithIndex.index = j;
					WordVector.add(wordWithIndex);
				}
			}
			
			// Count -1 means take every kept word; any larger request is cut to the number kept,
			// e.g. Count 10 with 4 matches gives 4.
			if (Count == -1)
			{
				Count = WordVector.size();
			}
			else if(Count > WordVector.size())
			{
				Count = WordVector.size();
			}
			
			int len = WordVector.size();
			if (Count == -1)
			{
				Count = len;
			}else if (len <= Count)
			{
				Count = len;
			}

			pResult.wordArray = new tagWord[Count];
			for(int wi = 0;wi< Count;wi++)
			{
				pResult.wordArray[wi]=new tagWord();
			}
			
			// Results stay in file order; the returned tagWord objects are the same ones appended
			// to m_vResult, not copies.
			for (int vi = 0; vi < Count; vi++)
			{
				pResult.wordArray[vi] = WordVector.elementAt(vi).word.word;
				m_vResult.add(pResult.wordArray[vi]);
				m_index.add(WordVector.elementAt(vi).index);
				m_frequence.add(WordVector.elementAt(vi).word.uFrequence);
			}
		    pResult.wordCount = Count;
		    WordVector.clear();
		    
		    oWordLibFile.close();
	    	return pResult;
		}
		catch(Exception e)
		{
			pResult.wordArray = null;
			pResult.wordCount = -1;
		}
		return pResult;
	}	
    
    public int GetIndexFromGBChar(long GBword)
	{		
		// The row comes from the high byte counted from 0xB0 and the position from the low byte
		// counted from 0xA1, at 94 positions per row; e.g. 0xB0A1 gives 0 and 0xB1A1 gives 94.
		long uHigh = (((char)(GBword>>8))-0xb0)*94;
		long uLow = (char)(GBword & 0xff)-0xa1;
		// Linear positions from GB1 upward are shifted down by 5: 0xD8A1 gives 40*94=3760, which
		// becomes 3755.
		if (uHigh+uLow >= GB1)
		{
			uHigh=uHigh + uLow- 5;
		}
		else
		{
			uHigh = uHigh + uLow;
		}
		return (int)uHigh;
	}
	
	public int GetGBCharFromIndex(int index)
	{
		int uHigh, uLow, uGBIndex;
		// Inverse of that shift: index 3755 becomes 3760, giving row 40+176=0xD8 and position
		// 0+161=0xA1.
		if (index >= GB1)
		{
			index = index + 5;
		}
		uHigh = index / 94 + 176;
		uLow  = index % 94 + 161;
		// 区码在低字节，位码在高字节
		uGBIndex = uHigh + (uLow << 8);
		// E.g. index 0 gives 0xB0 + (0xA1 << 8) = 0xA1B0, the byte order opposite to the one
		// GetIndexFromGBChar reads.
		return uGBIndex;
	}
}
