/*
 * Holds one contact as four strings that BaseMgr fills through Gson from the JSON keys id, name,
 * relation and tel; relation keeps the server's word, such as "friend" or "family".
 */
package com.lanrenix.emergency.model;

/**
 * One emergency contact; relation is family or friend.
 */
public class ContactItemBean {
	private String id;
	private String name;
	private String relation;
	private String tel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
