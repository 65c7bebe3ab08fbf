/*
 * Chooses English or Russian for the interface, from the device locale or by an explicit choice,
 * and turns English strings into Russian ones. The constructor sets locale and locint and fills
 * the translation table; get then reads them, and setLocale can switch language later.
 */
import java.util.Hashtable;

public class Strings {

	/**
	 * Row 0 holds the English help lines and row 1 the Russian ones, the same order as the values
	 * locint takes.
	 */
	public static final String[][] help = {
			{"Management:", "", "<,4,>,6 - movement,", "^,2,v,8 - crawling", "on the chains,", "1,2,^,3 - jump,", "ok,5 - shooting,", "# - change weapon,", "left soft key -", "exit to menu,", "right soft key -", "help."},
			
			{"Управление:", "", "<,4,>,6 - переме-", "щение в стороны,", "^,2,v,8 - ползание", "по цепям,", "1,2,^,3 - прыжок,", "ok,5 - стрельба,", "# - переключение", "оружия,", "левая контекстная", "клавиша -", "выход в меню;", "правая контекстная", "клавиша -", "помощь."}
	};
	
	public String locale;
	public int locint;
	private Hashtable translations = new Hashtable();
	
	public Strings() {
		// Only the first two letters are kept and lowercased, so "ru-RU" becomes "ru"; any other
		// language, or no property at all, falls back to English.
		locale = System.getProperty("microedition.locale");
		if (locale != null) {
			locale = locale.substring(0, 2).toLowerCase();
		} else {
			locale = "en";
		}		
		if (locale.compareTo("ru") != 0) {
			locale = "en";
			locint = 0;
		} else {
			locale = "ru";
			locint = 1;
		}
		
		// Keys must match exactly, including the surrounding spaces in "You have " and " scores.".
		translations.put("Dracula 2", "Дракула 2");
		translations.put("Menu", "Меню");
		translations.put("Continue", "Продолжить");
		translations.put("New Game", "Новая Игра");
		translations.put("Help", "Помощь");
		translations.put("About", "О Программе");
		translations.put("Exit", "Выход");
		
		translations.put("Game Over", "Игра Окончена");
		translations.put("Back", "Назад");

		translations.put("Options", "Настройки");
		translations.put("Sound", "Звук");
		translations.put("Vibration", "Вибрация");
		translations.put("Difficulty", "Сложность");
		translations.put("Easy", "Легко");
		translations.put("Normal", "Нормально");
		translations.put("Hard", "Тяжело");
		
		translations.put("Enter Name", "Введите Имя");
		translations.put("You have ", "У вас набрано ");
		translations.put(" scores.", " очков.");
		translations.put("Enter your name:", "Введите ваше имя:");
		
		translations.put("HI-SCORES", "ПОБЕДИТЕЛИ");
		translations.put("Local", "Локальные");
		
		translations.put("Online", "Онлайн");
		translations.put("View", "Просмотр");
		translations.put("Record", "Запись");
		translations.put("Congratulations!", "Поздравления!");
		
		translations.put("Loading...", "Загружается...");
		translations.put("Connection is not available", "Соединение не доступно");
		translations.put("Empty", "Пусто");
		translations.put("Level", "Уровень");
	}
	
	public String get(String key) {
		String text = key;
		// locale only ever holds the literals "en" or "ru", so the identity check matches.
		if (locale == "ru") {
			text = (String)translations.get(key);
		}
		// missing translations show as a placeholder
		if (text == null) text = "###";
		return text;
	}
	
	public void setLocale(String lang) {
		// Any argument other than "ru" selects English; lang must not be null.
		if (lang.compareTo("ru") == 0) {
			locale = "ru";
			locint = 1;
		} else {
			locale = "en";
			locint = 0;
		}
	}
}
