/*
 * Score band held as display text and String bounds, parsed to ints only when asked. Every parsing
 * method catches NumberFormatException, null input included, and falls back to 0 or false instead
 * of throwing.
 */
package com.welvavo.agent.entity;

import com.welvavo.agent.util.LogUtil;

public class Level {

	private String text;
	private String min;
	private String max;
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}

	public int getIntMin(){
		int min = 0 ;
		try {
			min = Integer.parseInt(this.min);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return min;
	}

	public String getMin() {
		return min;
	}
	
	public void setMin(String min) {
		this.min = min;
	}
	
	public int getIntMax(){
		int max = 0;
		try {
			max = Integer.parseInt(this.max);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return max;
	}
	public String getMax() {
		return max;
	}
	
	public void setMax(String max) {
		this.max = max;
	}
	
	/**
	 * Inclusive at both ends. With min "100" and max "200", score "200" is inside and "201" is
	 * not.
	 */
	public boolean between(String score){
		boolean flag = false;
		try {
			int min = Integer.parseInt(this.min);
			int max = Integer.parseInt(this.max);
			int score_ = Integer.parseInt(score);
			
			if(score_>=min&&score_<=max){
				flag = true;
			}else{
				flag = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return flag;
	}
	
	public int getProgress(String score){
		int progress = 0;
		try {
			int min = Integer.parseInt(this.min);
			int max = Integer.parseInt(this.max);
			int score_ = Integer.parseInt(score);
			
			if(min<max){
				// Not clamped. With min 100 and max 200, score 150 gives 50, score 250 gives 150
				// and score 50 gives -50.
				progress = (int)(((score_-min)*100.0)/(max-min));
			}else{
				// When min is not below max, the result stays 0 and nothing is divided.
				LogUtil.i("Level","等级配置有问题");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		
		return progress;
	}
	
}
