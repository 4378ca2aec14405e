/*
 * Turns a numeric primary key into a readable detail number and back. The number is "QU-" followed
 * by the id in base 34, left-padded with '0' to 13 characters. convertId reverses convertNum.
 */
package kd.wtc.wtp.business.quota;

import java.math.BigDecimal;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class QTLineDetailNumHelper {
	/**
	 * 基础字母表，生成唯一序号
	 */
    private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ123456789";
    /**
     * 编号最大长度，不足时左侧补0
     */
    private static final int MAX_LENG = 13;
    
    public static final String PRE_DETAIL_NUM = "QU-";
    
    private static Log LOGGER = LogFactory.getLog(QTLineDetailNumHelper.class);
    /**
     * PK转业务编号（34进制）
     * @param id
     * @return
     */
    public static String convertNum(Long id) {
        String postId = "";
         

        try {
            while (id > 0) {
                long k = id % 34L;
                id =  (id - k) / 34L;
                // Digits are prepended, so the most significant digit ends up first. Id 35 gives
                // 35%34=1 ('B') and then 1 ('B'), so "BB" becomes "QU-00000000000BB".
                postId = alphabet.charAt(new Long(k).intValue()) + postId;
            }

        } catch (Exception e) {
        	
        	 LOGGER.error("id:{} convertnum is fail {}",id, e);
        }
        
        // An id of zero or below skips the loop and pads to thirteen zeros.
        if (postId.length() < MAX_LENG) {
        	int z = MAX_LENG - postId.length();
        	for (int i =0 ;i < z ;i++) {
        		postId = "0"+postId;
        	}
        }
         
        return  PRE_DETAIL_NUM +postId;
    }

    /**
     * 业务编号转PK
     * @param numString
     * @return
     */
    public static Long convertId(String numString) {
    	BigDecimal id = new BigDecimal(0);
    	
    	numString = numString.replace(PRE_DETAIL_NUM, "");
    	
    	for (int i = 0;i < numString.length();i++) {
    		char c = numString.charAt(i);
 
    		int num = alphabet.indexOf(c);
    		
    		// Pad '0' is not in the alphabet (indexOf -1), and 'A' has value 0, so skipping both
    		// adds nothing. "BB" gives 1*34+1=35.
    		if (num > 0 ) {
    			id = id.add(new BigDecimal(num).multiply(new BigDecimal(34).pow(numString.length() -1 - i)));
    		}
    		
    	}
    	
    	return id.longValue();
    }
}
