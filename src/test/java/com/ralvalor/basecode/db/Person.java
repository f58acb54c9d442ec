/*
 * Test entity with a name, an age and an Integer id that is null until HibernateUtil saves it; the
 * no-argument constructor lets Hibernate create instances.
 */
package com.ralvalor.basecode.db;

/**
 * HibernateUtil 测试用实体，映射见 Person.hbm.xml
 */
public class Person {
	private Integer id;
	private String name;
	private int age;

	public Person() {
	}

	public Person(String name, int age) {
		this.name = name;
		this.age = age;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}
}
