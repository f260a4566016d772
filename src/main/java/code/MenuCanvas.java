package code;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Main menu and search screen. Screen content comes from menu.xml: each screen tag is followed by
 * its button, string and soft tags, and showScreen reads them up to the next other tag.
 */
public final class MenuCanvas extends Canvas implements Runnable {
	
	boolean running; // Флаг работы фонового потока
	private boolean itemSelected = false; // Для экрана-сетки. Выбран элемент?
	private int frameDelay = 100; // Задежка между кадрами в мс.
	private int buttonsTextWidth = 0; // Общая ширина кнопок
	private int entryCount = 0; // Количество записей в списке
	private int buttonCount = 0; // Количество кнопок
	private int selectedIndex = 0; // Порядковый номер выбранного пункта
	private int lastButtonIndex = 0; // Порядковый номер последней кнопки
	private int screenWidth = 0; // Ширина экрана
	private int screenHeight = 0; // Высота экрана
	private int margin = 0; // Величина отступа
	private int scrollOffset = 0; // Смещение при прокрутке
	private String[] softKeyLabels = {"", ""}; // Текст в программных кнопках
	private String[] softKeyLinks = {"null", "null"}; // Ссылки на действие нажатия

	private Font mainFont; // Основной шрифт
	private Font selectedFont; // Жирный мелкий шрифт для выделения
	private Font regularFont; // Мелкий шрифт
	private Font softKeyFont; // Шрифт программных кнопок
	private Font textFont; // Средний шрифт
	private LayerManager layerManager; // Центр управления спрайтами
	
	Thread worker = new Thread(this); // Рабочий поток
	
	private Image logoSheet; // Спрайты для логотипа
	private Image logoImage; // Логотип
	private Image smallLogoImage; // Маленький логотип

	private TextResource menuXml; // Файл настроек menu.xml
	private String startMenu; // Начальное содержимое menu.xml
	private XmlParser menuReader; // Парсер для xml файла (менюшки)
	private Vector otherItems; // Общий список всех типов узлов
	private Vector buttonLinks; // Ссылки кнопок
	private Vector buttonNames; // Названия кнопок
	private Vector textLines; // Текст
	private Vector menuEntries; // Список узлов в xml файле
	private Vector history; // История открытых экранов
	private Vector searchItems; // Список популярных запросов
	
	static MenuCanvas instance; // Создание экземпляра класса, чтобы из других классов тоже пользоваться его методами и пеменными.
	private String currentScreen; // Текущий экран
	String searchQuery; // Текст запроса на поиск
	
	private HttpLoader httpClient; // Для запросов по протоколу HTTP
	private TextDraw textRenderer; // Для отрисовки текста
	private int[] columnItemIndex; // Массив, элементы которого хранят индекс в searchItems вектора
	private int[] columnWidths; // Массив для размера сеток в столбцах
	private int columnSelection; // Выбранная сетка в столбце
	private int highlightedRow; // Выбранная строка в сетке
	private int columnDivisor; // Переменная для перемещения по горизонтали. Вместо 6,4,2 будем подставлять ее.
	private int columnsPerRow; // Переменная для перемещения по горизонтали. Вместо 3,2,1 будем подставлять ее.
	private boolean searchFocused; // Фокус на строке поиска

	public MenuCanvas() throws IOException {
		Image.createImage("/logo.png"); // Результат загрузки не используется
		logoSheet = Image.createImage("/logos.png"); // Загрузка изображения с логотипом
		logoImage = Image.createImage(logoSheet, 0, 0, 64, 64, Sprite.TRANS_NONE);
		smallLogoImage = Image.createImage(logoSheet, 64, 7, 48, 48, Sprite.TRANS_NONE);
		menuXml = new TextResource("/menu.xml"); // Загрузка с xml файла меню
		startMenu = menuXml.text;
		menuReader = new XmlParser();
		otherItems = new Vector();
		buttonLinks = new Vector(); // Инициализация кнопок и прочего пустыми списками
		buttonNames = new Vector();
		textLines = new Vector();
		menuEntries = new Vector();
		history = new Vector();
		searchItems = new Vector();
		currentScreen = "";
		searchQuery = "для ввода нажмите 5"; // Начальное значение строки запроса
		httpClient = new HttpLoader();
		textRenderer = new TextDraw();
		columnItemIndex = new int[]{-1, -1, -1}; // Массив, элементы которого хранят индекс в searchItems вектора
		columnWidths = new int[]{0, 0, 0}; // Массив для размера сеток в столбцах
		columnSelection = 0; // Выбранная сетка в столбце
		highlightedRow = -1; // Выбранная строка в сетке
		columnDivisor = 1; // Переменная для перемещения по горизонтали. Вместо 6,4,2 будем подставлять ее.
		columnsPerRow = 1; // Переменная для перемещения по горизонтали. Вместо 3,2,1 будем подставлять ее.
		searchFocused = true; // Фокус на строке поиска
		new Timer();
		instance = this; // Для вызова переменных из других классов

		selectedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		regularFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		softKeyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

		//Чтение тегов в xml файле
		menuReader.parse(startMenu, 1);

		menuEntries = menuReader.tagNames;
		// This equals the vector size, because a backward search meets the last element at its own
		// position first. An empty tag list throws here.
		entryCount = menuEntries.lastIndexOf(menuEntries.lastElement()) + 1;
		int index = 0;

		for (index = 0; index < entryCount; index++) {
			String tag = (String) menuEntries.elementAt(index);
			// Any tag other than button, string or soft is collected as a screen name.
			boolean isScreen = !tag.equals("button") & !tag.equals("string") & !tag.equals("soft");

			if (isScreen) {
				otherItems.addElement(tag);
			}
		}

		// Подготовка всех записей
		String searchText = Midlet.instance.strings[3];
		// Fixed at 15 slots. Slots that are not filled stay empty, so the grid always has 15
		// cells.
		String tempItems[] = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", ""}; // Очищаем список запросов
		int searchIndex;
		int startIndex = -1;
		int itemNumber = 0;

		// Each item ends with '*', so "a*b*" gives "a" and "b". Text after the last '*' is
		// dropped. A 16th item overflows the array, and the catch stops the split.
		while ((searchIndex = searchText.indexOf("*", startIndex + 1)) >= 0) {
			try {
				// Берем чистый текст из менюшки (минус звездочки)
				tempItems[itemNumber] = searchText.substring(startIndex + 1, searchIndex);
				System.out.println(searchText.substring(startIndex + 1, searchIndex));

				startIndex = searchIndex;
				itemNumber++;
			} catch (Exception ex) {
				ex.printStackTrace();
				break;
			}
		}
		for (int b = 0; b < 15; b++) {
			searchItems.addElement(tempItems[b]);
		}

		// Always 15, the size of searchItems.
		int itemCount = searchItems.lastIndexOf(searchItems.lastElement()) + 1;

		// Поиск самых широких запросов для расчёта ширины столбцов
		for (index = 0; index < 3; index++) {
			for (int i = 0; i < itemCount; i++) {
				try {
					// For column 0 the index is -1. The access throws and the empty catch lets
					// every item be considered.
					if (columnItemIndex[index - 1] == i | columnItemIndex[0] == i) {
						continue; // Пропускаем элемент, уже выбранный для предыдущих столбцов
					}
				} catch (Exception e) {
				}
				String currentItem = (String) searchItems.elementAt(i);
				// Вычисляем ширину строки
				int itemWidth = regularFont.stringWidth(currentItem);

				// Если больше последней, то записываем
				if (itemWidth > columnWidths[index]) {
					columnWidths[index] = itemWidth;
					columnItemIndex[index] = i; // Заносим в массив номер элемента
				}
			}
		}

		// Первоначальна настройка
		setFullScreenMode(true);
		// Создаем менеджер спрайтов
		layerManager = new LayerManager();
		
		// Вычисляем размеры экрана
		screenWidth = getWidth();
		screenHeight = getHeight();
		// Определяем отступ
		margin = screenWidth / 40;

		// Выбор размера логотипа
		if (screenWidth < 130) {
			logoImage = smallLogoImage;
		}
		// Переход к главному меню
		showScreen("mainmenu");
	}

	// Потоковый метод
	public final void run() {
		// Runs only while running is true. Each pass requests garbage collection and then waits
		// frameDelay ms (100 by default).
		while (running) {
			System.gc();

			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Switches to a screen. It resets cursor and scroll state and appends the name to history,
	 * also when reached through "back". It then rebuilds buttons, text lines and soft keys from
	 * the tags after the screen's tag.
	 */
	private void showScreen(String screenName) {
		highlightedRow = -1; // Все сетки не выбраны
		itemSelected = false; // Элемент в сетке не выбран
		scrollOffset = 0; // Сброс позиции прокрутки
		currentScreen = screenName; // Запоминание текущего экрана
		history.addElement(screenName); // Добавление нового экрана в историю
		selectedIndex = 0; // Сброс выбранного номера

		if (currentScreen.equals("search")) { // Если это экран поиска
			// -1 puts the cursor on the search field rather than on an item.
			selectedIndex = -1; // строка поиска
		}

		// Ищем в файле позицию запрошенного экрана
		int nodeIndex = menuEntries.indexOf(screenName);

		// Очистка массивов записей и ссылок
		buttonNames.removeAllElements();
		textLines.removeAllElements();
		buttonLinks.removeAllElements();

		// Подготовка программных кнопок
		softKeyLabels[0] = "";
		softKeyLabels[1] = "";
		softKeyLinks[0] = "null";
		softKeyLinks[1] = "null";

		// Строки для даннего экрана
		int itemIndex;
		String nodeType;
		int positionAttr;

		// Поиск меток, относящихся к экрану, рассматривая все типы узлов
		for (itemIndex = nodeIndex + 1;
				(((itemIndex < entryCount) && (((nodeType = (String) menuEntries.elementAt(nodeIndex + 1)).equals("button"))
						| nodeType.equals("string") | nodeType.equals("soft")))); itemIndex++) {
			nodeIndex++;

			// Если кнопка, добавить в массив
			if (nodeType.equals("button")) {
				buttonNames.addElement(menuReader.getAttribute(nodeIndex, "name"));
				buttonLinks.addElement(menuReader.getAttribute(nodeIndex, "link"));
			}

			// Если программная кнопка, запомнить ее текст и ссылку
			if (nodeType.equals("soft")) {
				// Any position other than "right" goes to the left soft key.
				positionAttr = 0;

				if (menuReader.getAttribute(nodeIndex, "position").equals("right")) {
					positionAttr = 1;
				}

				softKeyLabels[positionAttr] = menuReader.getAttribute(nodeIndex, "name");
				softKeyLinks[positionAttr] = menuReader.getAttribute(nodeIndex, "link");
			}

			// Если строка, в другой массив
			if (nodeType.equals("string")) {
				textLines.addElement(menuReader.getAttribute(nodeIndex, "text"));
			}

			try {
				// Recomputed after every tag, and equals the number of buttons. While no button
				// has been read, lastElement throws and the outer catch keeps the previous counts.
				buttonCount = buttonNames.lastIndexOf(buttonNames.lastElement()) + 1;
				lastButtonIndex = buttonCount - 1;

				buttonsTextWidth = 0;
				int widthIndex = 0;

				while (widthIndex < buttonCount) {
					try {
						String newText = (String) buttonNames.elementAt(widthIndex);
						buttonsTextWidth += mainFont.stringWidth(newText + "   ");
						widthIndex++;
					} catch (Exception ex) {
						break;
					}
				}
			} catch (Exception e) {
			}
		}
		// Если запрошена помощь, то показать ее с прокруткой
		if (screenName.equals("help")) {
			// help and spravka are shown by GameScreen with the collected text lines, not drawn
			// here.
			try {
				Midlet.instance.viewApp();
				GameScreen.instance.showContent(Midlet.instance.strings[4], null, textLines, 1, null);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		// Если запрошена справка, то показать ее с прокруткой
		if (screenName.equals("spravka")) {
			try {
				Midlet.instance.viewApp();
				GameScreen.instance.showContent(Midlet.instance.strings[5], null, textLines, 1, null);
				GameScreen.instance.justifyLines(1);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		repaint();
	}

	public final void paint(Graphics g) {
		System.out.println(itemSelected);

		mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		Midlet.instance.load = null;
		int screenWidth = this.getWidth();
		int screenHeight = this.getHeight();
		g.setFont(mainFont);
		g.setColor(250, 250, 250); // цвет фона
		// A triple-size rectangle starting at negative offsets covers the whole visible area even
		// if the graphics origin is translated.
		g.fillRect(-screenWidth, -screenHeight, screenWidth * 3, screenHeight * 3);

		//Отрисовка главного меню
		if (currentScreen.equals("mainmenu")) {
			g.drawImage(logoImage, margin, margin, 0); // Логотип
			g.setColor(90, 90, 90); // Цвет текста
			g.setFont(regularFont); // Основной шрифт текста
			int increment = margin;

			// Прорисовка названий кнопок
			try {
				for (int i = 0; i < buttonCount; i++) {
					String buttonText = (String) buttonNames.elementAt(i);
					if (selectedIndex == i) {
						g.setColor(33, 99, 33);
						g.setFont(selectedFont);
						g.drawString(buttonText, logoImage.getWidth() + (margin << 1), increment + (selectedFont.getHeight() * i),
								Graphics.TOP | Graphics.LEFT);
						g.setColor(90, 90, 90);
						g.setFont(regularFont);
					} else {
						g.drawString(buttonText, logoImage.getWidth() + (margin << 1), increment + (regularFont.getHeight() * i),
								Graphics.TOP | Graphics.LEFT);
					}
				}
				// Moves increment below the button list: bold height for all rows but one, plus
				// one plain row.
				increment += selectedFont.getHeight() * (buttonCount - 1);
				increment += regularFont.getHeight();
			} catch (Exception e) {
			}

			// The search-list title must start below the logo even when there are few buttons.
			if ((margin + logoImage.getHeight()) > increment) {
				increment = logoImage.getHeight() + margin;
			}
			g.setFont(selectedFont);
			String searchTitle = Midlet.instance.strings[6];
			g.setColor(82, 54, 34);
			g.drawString(searchTitle, (screenWidth / 2) - (selectedFont.stringWidth(searchTitle) / 2), increment + margin, Graphics.TOP | Graphics.LEFT); // Заголовок списка запросов
			g.setColor(250, 10, 10);
			g.drawString("", (screenWidth / 2) - (selectedFont.stringWidth(searchTitle) / 2) + (selectedFont.stringWidth(searchTitle)), increment + margin,
					Graphics.TOP | Graphics.LEFT);
			increment += margin + (selectedFont.getHeight()) / 2;
			g.setColor(217, 166, 77);
			g.drawLine(margin, increment, (screenWidth / 2) - (selectedFont.stringWidth(searchTitle) / 2) - (margin << 1), increment); // Горизонтальная линия слева до названия списка
			g.drawLine((screenWidth / 2) + (selectedFont.stringWidth(searchTitle) / 2) + margin, increment, screenWidth - margin, increment); // Горизонтальная линия справа до названия списка
			increment += margin + (selectedFont.getHeight()) / 2;

			// Расчет суммарной ширины столбцов (столько требуется для размещения
			// списка запросов в одну строку)
			int columnsTotalWidth = columnWidths[0] + columnWidths[1] + columnWidths[2];
			// The grid stops two thirds of a soft-key font height above the bottom. With an 18 px
			// font that is (18 / 3) << 1 = 12 px.
			int columnsHeight = screenHeight - ((softKeyFont.getHeight() / 3) << 1) - increment;

			// Ограничение отрисовки области
			g.setClip(0, increment, screenWidth, columnsHeight);

			// Отрисовка списка запросов в виде сетки
			int itemCount = searchItems.lastIndexOf(searchItems.lastElement()) + 1;
			g.setColor(90, 90, 90);
			g.setFont(regularFont);
			int currentColumn = 0;
			int currentRow = 0;
			int b = 0;

			for (b = 0; b < itemCount; b++) { // Перебираем все запросы
				String columnText = (String) searchItems.elementAt(b);

				// Определяем режим отрисовки
				if (columnsTotalWidth < (screenWidth - (margin << 1))) { // Если помещаются три столбца
					if (currentColumn > 2) {
						currentRow++;
						currentColumn = 0;
					}
					columnDivisor = 6; //режим трех столбцов
					columnsPerRow = 3;
				} else {
					if ((columnWidths[0] + columnWidths[1]) < (screenWidth - (margin << 1))) { // Если для двух
						if (currentColumn > 1) {
							currentRow++;
							currentColumn = 0;
						}
						columnDivisor = 4; //режим двух столбцов
						columnsPerRow = 2;
					} else if (columnWidths[0] < (screenWidth - (margin << 1))) {  // Иначе в один столбец
						if (currentColumn > 0) {
							currentRow++;
							currentColumn = 0;
						}
						columnDivisor = 2; //режим одного столбца
						columnsPerRow = 1;
					}
				}

				// columnSelection is only wrapped here, during paint, so a LEFT or RIGHT change in
				// keyPressed settles after the repaint.
				if (itemSelected) { // Зацикливание выбора столбца в пределах ряда
					if (columnSelection > (columnsPerRow - 1)) { // За правым краем ряда переходим к первому столбцу
						columnSelection = 0;
					}
					if (columnSelection < 0) { // За левым краем ряда переходим к последнему столбцу
						columnSelection = (columnsPerRow - 1);
					}
				}

				// Выделяем текущий элемент списка
				if ((highlightedRow == currentRow) & (columnSelection == currentColumn) & itemSelected) {
					g.setFont(selectedFont); // Устанавливаем жирный шрифт
					g.setColor(33, 99, 33);
					if (currentColumn == 0) {
						// Example for a 240 px screen in three-column mode: left text starts at
						// 20, middle text is centered at 40 + 80 = 120, and right text ends at
						// 220. In two-column mode the middle column is centered at 60 + 120 = 180.
						// Row y steps by the soft-key font height.
						g.drawString(columnText, screenWidth / columnDivisor / 2, increment + (softKeyFont.getHeight() * currentRow),
								Graphics.TOP | Graphics.LEFT); // Левый столбец
					}
					if (currentColumn == 1) {
						g.drawString(columnText, (screenWidth / columnDivisor) + (screenWidth / columnsPerRow), increment + (softKeyFont.getHeight() * currentRow),
								Graphics.TOP | Graphics.HCENTER); // Средний столбец
					}
					if (currentColumn == 2) {
						g.drawString(columnText, screenWidth - (screenWidth / columnDivisor) / 2, increment + (softKeyFont.getHeight() * currentRow),
								Graphics.TOP | Graphics.RIGHT); // Правый столбец
					}
					g.setFont(regularFont);
					g.setColor(90, 90, 90);
				} else {
					if (currentColumn == 0) {
						g.drawString(columnText, screenWidth / columnDivisor / 2, increment + (softKeyFont.getHeight() * currentRow), Graphics.TOP | Graphics.LEFT); // Левый столбец
					}
					if (currentColumn == 1) {
						g.drawString(columnText, (screenWidth / columnDivisor) + (screenWidth / columnsPerRow), increment + (softKeyFont.getHeight() * currentRow),
								Graphics.TOP | Graphics.HCENTER); // Средний столбец
					}
					if (currentColumn == 2) {
						g.drawString(columnText, screenWidth - (screenWidth / columnDivisor) / 2, increment + (softKeyFont.getHeight() * currentRow),
								Graphics.TOP | Graphics.RIGHT); // Правый столбец
					}
				}
				currentColumn++;
			}
			// Restores the full clip so the soft-key captions are not cut off.
			g.setClip(0, 0, screenWidth, screenHeight); // Восстанавливаем область отрисовки
			//Отрисовка экрана поиска
		} else {
			if (!(currentScreen.equals("spravka") | currentScreen.equals("help"))) {
				if (currentScreen.equals("search")) {
					g.drawImage(smallLogoImage, margin, margin, 0); // Логотип

					int fieldHeight = softKeyFont.getHeight();

					// Прорисовка поля поиска
					if (searchFocused) {
						g.setColor(217, 166, 77);
					} else {
						g.setColor(90, 90, 90);
					}
					// The field box is centered vertically on the small logo and is about one
					// soft-key font height tall, plus 1 px above and below.
					int topLineY = margin + (smallLogoImage.getWidth() / 2) - (fieldHeight / 2) - 1;                         
					int bottomLineY = margin + (smallLogoImage.getHeight() / 2) + 1 + (fieldHeight / 2);        
					int rightLineX = screenWidth - margin;                          
					int leftLineX = (margin << 1) + smallLogoImage.getHeight();  

					g.drawLine(rightLineX, topLineY, leftLineX, topLineY); // Верхняя линия
					g.drawLine(rightLineX, bottomLineY, leftLineX, bottomLineY); // Нижняя линия
					g.drawLine(rightLineX, topLineY, rightLineX, bottomLineY); // Правая
					g.drawLine(leftLineX, topLineY, leftLineX, bottomLineY); // Левая
					g.setColor(217, 166, 77);
					g.drawLine(margin, (margin << 1) + smallLogoImage.getHeight(), screenWidth - margin, (margin << 1) + smallLogoImage.getHeight()); // Горизонтальная линия вверху
					g.drawLine(margin, screenHeight - (textFont.getHeight() * 3 / 2), (screenWidth - margin), screenHeight - (textFont.getHeight() * 3 / 2)); // Нижняя горизонтальная линия
					g.setColor(90, 90, 90);
					g.setFont(textFont); // Шрифт обычного размера
					g.drawString(searchQuery, leftLineX + 3, (margin + (smallLogoImage.getHeight() / 2)) - (fieldHeight / 2), Graphics.TOP | Graphics.LEFT); // Строка поиска
					// The search screen's first string tag is wrapped as text below the field. A
					// search screen without a string tag makes elementAt throw.
					Vector targetLines = TextDraw.wrapText((String) textLines.elementAt(0), margin, (screenWidth - ((margin << 1))), regularFont);
					TextDraw.drawLines(targetLines, margin, ((margin * 3) + smallLogoImage.getHeight()), regularFont, g);
				}
			}
		}
		// mainFont is replaced here; the next paint sets it back to large bold.
		mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(mainFont);
		TextDraw.drawCaptionPair(screenWidth, screenHeight, softKeyLabels[0], softKeyLabels[1], softKeyFont, 33, 99, 33, g); // Программны клавиши

		layerManager.paint(g, 0, 0);
	}

	protected final void pointerPressed(int wx, int wy) { // Для поддержки сенсорных устройств

		// Если нажата "левая софт-кнопка"
		if ((wx <= softKeyFont.stringWidth(softKeyLabels[0])) & wy >= (screenHeight - softKeyFont.getHeight())) {
			runCommands(softKeyLinks[0]);

			// Besides its link, the left soft key starts a search on the search screen and
			// activates the selected item elsewhere.
			if (currentScreen.equals("search")) { // Запускаем поиск
				performSearch();
			} else {
				activateSelection();
			}
		}

		// Если нажата "правая софт-кнопка"
		if ((wx >= screenWidth - softKeyFont.stringWidth(softKeyLabels[1])) & wy >= (screenHeight - softKeyFont.getHeight())) {
			runCommands(softKeyLinks[1]);
		}
	}

	protected final void keyPressed(int keyCode) {

		// Game actions are handled first, then raw key codes. A digit that the device also maps
		// to a game action is left to that action, so a press acts once.
		int actionCode = this.getGameAction(keyCode);

		switch (actionCode) {

			case UP:
				moveUp();
				break;

			case FIRE:
				activateSelection();
				break;

			case DOWN:
				moveDown();
				break;

			case LEFT:
				if (currentScreen.equals("mainmenu")) {
					columnSelection--;
				}
				if (currentScreen.equals("help") | currentScreen.equals("spravka")) { // В режиме помощи и спраки считаем,что
					scrollOffset -= 20; // нажата кнопка вверх. Уменьшение сдвига
				}
				break;

			case RIGHT:
				if (currentScreen.equals("mainmenu")) {
					columnSelection++;
				}
				if (currentScreen.equals("help") | currentScreen.equals("spravka")) { // В режиме помощи считаем, что
					scrollOffset += 20; // нажата кнопка вниз. Увеличение сдвига
				}
				break;

			case KEY_STAR: // Начало поиска
				runCommands("search");
				break;

			case KEY_NUM2:
				moveUp();
				break;

			case KEY_NUM8:
				moveDown();
				break;
		}

		// -6 and -7 are handled as the left and right soft keys, matching pointerPressed.
		if (keyCode == -6) {
			runCommands(softKeyLinks[0]);

			if (currentScreen.equals("search")) {
				performSearch();
			} else {
				activateSelection();
			}
		}

		if (keyCode == KEY_NUM2 && actionCode != UP) {
			moveUp();
		}

		if (keyCode == KEY_NUM8 && actionCode != DOWN) {
			moveDown();
		}

		if (keyCode == KEY_NUM5 && actionCode != FIRE) {
			activateSelection();
		}

		// Справка мобильной версии
		if (keyCode == KEY_POUND && !currentScreen.equals("mainmenu")) {
			runCommands("help");
		}

		// '*' searches on the search screen and opens that screen elsewhere.
		if (keyCode == KEY_STAR) {
			if (currentScreen.equals("search")) {
				performSearch();
			} else {
				runCommands("search");
			}
		}

		if (keyCode == -7) {
			runCommands(softKeyLinks[1]);
		}
		repaint();
	}

	/**
	 * selectedIndex runs from 0 to lastButtonIndex plus the grid's rows, 15 / columnsPerRow
	 * rounded up, and values past lastButtonIndex are grid rows. With 3 buttons and 3 columns the
	 * range is 0..7, giving rows 0..4; 2 columns give rows 0..7. Moving up from 0 wraps to the
	 * last grid row.
	 */
	private void moveUp() {
		// Перемещение на одну позицию вверх
		if (currentScreen.equals("mainmenu")) {
			selectedIndex--;
			itemSelected = false; // Курсор в любом случае стоит на кнопке, а не сетке

			//Если ты на первом элементе меню и нажмешь на вверх, то курсор перейдет в самый низ списка
			if (selectedIndex < 0) {
				selectedIndex = (lastButtonIndex + ((15 + columnsPerRow - 1) / columnsPerRow));
			}

			// Курсор ниже кнопок - выбираем строку в сетке запросов
			if ((selectedIndex > lastButtonIndex)) {
				highlightedRow = selectedIndex - lastButtonIndex - 1;
				itemSelected = true;
			} else {
				highlightedRow = -1; //если пользователь остаётся в пределах списка кнопок, а не списка запросов
			}
		}
	}

	private void moveDown() {
		// Перемещение на одну позицию вниз
		if (currentScreen.equals("mainmenu")) {
			selectedIndex++;
			itemSelected = false; // Курсор в любом случае стоит на кнопке, а не сетке

			//Если ты на последнем элементе меню, то курсор перейдет в начало списка
			if (selectedIndex > (lastButtonIndex + ((15 + columnsPerRow - 1) / columnsPerRow))) {
				selectedIndex = 0;
			}

			if (selectedIndex > lastButtonIndex) {
				highlightedRow = selectedIndex - lastButtonIndex - 1;
				itemSelected = true;
			} else {
				highlightedRow = -1;
			}
		}
	}

	/**
	 * On the main menu, a selected grid item becomes the query and is searched. The button branch
	 * below still runs; selectedIndex is then past the last button, so elementAt throws and the
	 * catch ignores it.
	 */
	private void activateSelection() {

		// Если выбран элемент в подборке запросов
		if (currentScreen.equals("mainmenu") && itemSelected) {
			// Row-major index matching the grid layout. Row 2, column 1 in three-column mode is
			// item 7.
			searchQuery = (String) searchItems.elementAt((highlightedRow * columnsPerRow) + columnSelection);
			performSearch();
		}

		if (!currentScreen.equals("search")) {
			try {
				String action = (String) buttonLinks.elementAt(selectedIndex);
				runCommands(action);
			} catch (Exception e) {
			}
		} else {
			if (currentScreen.equals("search")) {
				if (itemSelected) { // Выбран элемент сетки, а не строка поиска
					String action = (String) buttonLinks.elementAt(selectedIndex);
					runCommands(action);
				} else {
					try {
						// The placeholder text opens an empty input box instead of being edited.
						if (searchQuery.equals("для ввода нажмите 5")) {
							Midlet.instance.textBoxApp("", "", 0, 0);
						} else {
							Midlet.instance.textBoxApp("", searchQuery, 0, 0);
						}
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Runs a '|'-separated command list in order, for example "back|search". "end" exits, while
	 * "null" and the sound commands only print. "back" returns through history, and anything else
	 * is taken as a screen name. An empty list calls showScreen("").
	 */
	public final void runCommands(String commandList) {
		Vector splittedCommands = new Vector();
		// The trailing '|' ends the last command, so the split loop needs no special case.
		String lineToSplit = commandList + "|";
		int searchFrom = 0;

		for (int i = 0; i < lineToSplit.length(); i++) { // Проходим по длине строки  
			int substringEnd = lineToSplit.indexOf("|", searchFrom); // Определяем позицию следующего разделителя

			if (substringEnd == -1) {
				substringEnd = lineToSplit.length();        // Если разделителя нет, подстрока идет до конца строки
			}


			splittedCommands.addElement(lineToSplit.substring(searchFrom, substringEnd)); // Добавляем в список обнаруженную подстроку

			searchFrom = substringEnd + 1; // Сдвигаем точку, с которой продолжаем поиск

			if (lineToSplit.indexOf("|", searchFrom) < 0) { // Если не осталось "|", то выходим из цикла.
				break;
			}
		}

		// Equals the number of commands.
		int commandCount = splittedCommands.lastIndexOf(splittedCommands.lastElement()) + 1;

		// Для каждой команды вызвать обработчик
		for (int i = 0; i < commandCount; i++) {
			String command = (String) splittedCommands.elementAt(i);
			System.out.println(command);

			if (command.equals("end")) {
				Midlet.instance.exitApp();
				System.out.println(1);
			} else if (command.equals("soundon")) {
				System.out.println(2);
			} else if (command.equals("soundoff")) {
				System.out.println(3);
			} else if (command.equals("null")) { // Заглушка, признак отсутствия действия на нажатие
				System.out.println(4);
			} else if (command.equals("back")) {
				System.out.println(5);
				try {
					// This is the history size minus 2, the screen before the current one.
					// showScreen appends the reopened screen again, and history is then cut back
					// to end at it. With one entry nothing is shown and the entry is removed. With
					// none, lastElement throws and the catch ignores it.
					int previousScreenIndex = history.lastIndexOf(history.lastElement()) - 1;
					if (previousScreenIndex >= 0) {
						showScreen((String) history.elementAt(previousScreenIndex));
					}
					history.setSize(previousScreenIndex + 1);
				} catch (Exception e) {
				}
			} else {
				showScreen(command);
				System.out.println(6);
			}
		}
	}

	/**
	 * Percent-encodes characters above U+007F and '&', '#', '%' as lowercase UTF-8 bytes.
	 * Everything else, including '+' and characters up to U+007F, is copied as is. Every escaped
	 * byte is at least 0x10, so each gives two hex digits: '&' becomes %26 and U+0430 becomes
	 * %d0%b0.
	 */
	private static String urlEncode(String text) {
		String result = "";

		try {
			for (int i = 0; i < text.length(); i++) {
				char currentChar = text.charAt(i);

				if (currentChar == '+') {
					result = result + '+';
				} else if (currentChar > '\u007f' || "&#%".indexOf(currentChar) >= 0) {
					String composite = "" + currentChar;
					byte[] utf8bytes = composite.getBytes("UTF-8");
					for (int b = 0; b < utf8bytes.length; b++) {
						result = result + "%" + Integer.toHexString(utf8bytes[b] & 0xff);
					}
				} else {
					result = result + currentChar;
				}
			}
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Switches to the results screen in loading state, then builds the query URL and starts the
	 * fetch.
	 */
	public final void performSearch() {
		try {
			Midlet.instance.resultatApp();
			SearchCanvas.instance.state = "load";
			if (SearchCanvas.instance.state == "load") {

				SearchCanvas.instance.loadingText = Midlet.instance.strings[9];
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		String link = "http://recipes.example/search?q=";
		String preparedQuery = searchQuery;
		// Spaces become '+' before encoding, and urlEncode keeps '+', so "a b" is sent as "a+b".
		for (int i = 0; i < preparedQuery.length(); i++) {
			if (preparedQuery.charAt(i) == ' ') {
				preparedQuery = preparedQuery.substring(0, i) + "+" + preparedQuery.substring(i + 1);
			}
		}
		link += urlEncode(preparedQuery);
		link += "&uid=YOUR_UID&template=YOUR_TEMPLATE_ID&morphemes=0&sim_cnt=0&site_cnt=0&search_type=3&cid=0&imgarea=0&imgcnt=5&ht=1&omittype=1";
		// The unencoded query is passed along with the URL.
		httpClient.fetch(link, searchQuery);
	}
}
