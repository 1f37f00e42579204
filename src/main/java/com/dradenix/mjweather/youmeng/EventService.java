/*
 * Builds an EventEntity from an event tag, a numeric event type and a Bundle of extras, then
 * passes it to a new instance of every receiver class the tag lists. It is a Runnable, so the
 * caller decides which thread does the building and dispatch. Types 2 to 7 read a parameter
 * string, a duration, a serialized EventParams or a JSON string from the Bundle, and they return
 * without dispatching when the Bundle is null. Type 1 and any unknown type use the tag alone. A
 * null tag makes run() do nothing.
 */
package com.dradenix.mjweather.youmeng;

import android.os.Bundle;

import com.dradenix.mjweather.manager.MJLogger;
import com.dradenix.mjweather.statistics.IEVENT_TAG;

import org.json.JSONException;
import org.json.JSONObject;

public class EventService implements Runnable{
	private IEVENT_TAG tag = null;
	private int eventType = -1;
	private Bundle args;
	public EventService(IEVENT_TAG tag, int eventType, Bundle args){
		this.tag = tag;
		this.eventType = eventType;
		this.args = args;
	}
	@Override
	public void run() {
		if(tag != null){
			EventEntity entity;
			switch(eventType){
			case 1:
				entity = new EventEntity(tag);
				break;
			case 2:
				if(args != null){
					String umengParam = args.getString("key_event_params");
					// A missing duration reads as -1, which selects the constructor without a
					// duration; a stored 0 still counts as a duration.
					long duration = args.getLong("key_event_duration", -1);
					if(duration > -1){
						entity = new EventEntity(tag, umengParam, duration);
					}else{
						entity = new EventEntity(tag, umengParam);
					}
				}else{
					return;
				}
				break;
			case 3:
				if(args != null){
					EventParams eventParams = (EventParams) args.getSerializable("key_event_sp");
					entity = new EventEntity(tag, eventParams);
				}else{
					return;
				}
				break;
			case 4:
				if(args != null){
					String umengParam = args.getString("key_event_params");
					EventParams eventParams = (EventParams) args.getSerializable("key_event_sp");
					entity = new EventEntity(tag, umengParam, eventParams);
				}else{
					return;
				}
				break;
			case 5:
				if(args != null){
					EventParams eventParams = (EventParams) args.getSerializable("key_event_sp");
					JSONObject jsonObject = null;
					try{
						// If parsing fails, jsonObject stays null and the entity is still built
						// and dispatched with a null JSON object.
						jsonObject = new JSONObject(args.getString("key_event_json"));
					} catch (JSONException e) {
						MJLogger.error("EventService", e);
					}
					entity = new EventEntity(tag, eventParams, jsonObject);
				}else{
					return;
				}
				break;
			case 6:
				if(args != null){
					String umengParam = args.getString("key_event_params");
					JSONObject jsonObject = null;
					try{
						jsonObject = new JSONObject(args.getString("key_event_json"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					entity = new EventEntity(tag, umengParam, jsonObject);
				} else{
					return;
				}
				break;
			case 7:
				if(args != null){
					String eventParams = args.getString("key_event_params");
					JSONObject jsonObject = null;
					try{
						jsonObject = new JSONObject(args.getString("key_event_json"));
					}catch (JSONException e) {
						e.printStackTrace();
					}
					long duration = args.getLong("key_event_duration", -1);
					if(duration > -1)
						entity = new EventEntity(tag, eventParams, duration, jsonObject);
					else
						entity = new EventEntity(tag, eventParams, jsonObject);
				}else{
					return;
				}
				break;
			default:
				entity = new EventEntity(tag);
			}
			//数据创建完毕，开始调用morter处理（回调）
			try{
				// The try wraps the whole loop, so an InstantiationException or
				// IllegalAccessException from one receiver skips every receiver after it.
				EVENT_RECEIVER[] rs = tag.getNodes();
				for(EVENT_RECEIVER r : rs){
					// A new receiver object is created through newInstance for every event, so
					// each receiver class needs an accessible no-argument constructor.
					r.mReceiverClz.newInstance().onEvent(entity);
				}
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
