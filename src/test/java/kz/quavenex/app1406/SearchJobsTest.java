package kz.quavenex.app1406;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Text search, hints, clarification, history, the rubric drawer and the not-found screen. */
public class SearchJobsTest extends AppTest {

    private String list() {
        return texts(screen(CompanyListFragment.class).lv);
    }

    @Test
    public void textSearchIsKeptInHistoryAndOpensTheHints() {
        start();
        search("здоровье");
        HintsFragment hints = screen(HintsFragment.class);
        assertEquals("Название фирм\n1\n", texts(hints.getView()));
        tap("Название фирм");
        assertEquals("Аптека Здоровье\nПавлодар, Торайгырова, 64\n9124.59 км\n", list());
        assertTrue(statistics().contains("7 здоровье 1"));

        openSearchField();
        assertTrue(texts(screen(LastQueryFragment.class).lastQueryContent).contains("здоровье"));
    }

    @Test
    public void multiWordSearchKeepsOnlyCompaniesMatchingEveryWord() {
        start();
        search("аптека сатпаева");
        assertEquals("Аптека Фармация Плюс\nПавлодар, Сатпаева, 120\n9125.21 км\n", list());
    }

    @Test
    public void searchWithNoMatchShowsNotFoundAndCountsIt() {
        start();
        search("zzqx");
        assertEquals("По вашему запросу ничего не найдено\n", texts(screen(NotFoundFragment.class).getView()));
        activity.onBackPressed();
        search("zzqx");
        screen(NotFoundFragment.class);
        assertEquals("4 zzqx 2\n", statistics());
    }

    @Test
    public void eachHintGroupOpensItsResult() {
        start();
        search("сатпаева");
        screen(HintsFragment.class);
        tap("Улица");
        assertTrue(list().contains("Павлодар, Сатпаева, "));

        search("ремонт");
        screen(HintsFragment.class);
        tap("Сферы деятельности");
        assertEquals("Автосервис\nБытовые услуги\n", texts(screen(ClarificationFragment.class).elv));

        search("Аптеки");
        screen(HintsFragment.class);
        tap("Рубрика");
        screen(ClarificationRubrikFragment.class);
        tap("Медицина");
        tap("Аптеки");
        assertEquals(4, screen(CompanyListFragment.class).lv.getCount());
        activity.onBackPressed();
        settle();
        assertTrue(current() instanceof ClarificationRubrikFragment);
    }

    @Test
    public void clarificationChildOpensTheCompaniesOfItsRubric() {
        start();
        search("ремонт");
        screen(HintsFragment.class);
        tap("Сферы деятельности");
        screen(ClarificationFragment.class);
        tap("Бытовые услуги");
        tap("Срочный ремонт обуви");
        assertEquals("Мастерская Сапожок\nПавлодар, Ак. Чокина, 34, павильон 5\n9124.26 км\n", list());
    }

    @Test
    public void historyListsNewestFirstRepeatsAQueryAndClears() {
        start();
        search("zzqx");
        screen(NotFoundFragment.class);
        search("аптека сатпаева");
        screen(CompanyListFragment.class);
        openSearchField();
        LastQueryFragment history = screen(LastQueryFragment.class);
        assertEquals("аптека сатпаева\nzzqx\n", texts(history.lastQueryContent));

        tap("zzqx");
        screen(NotFoundFragment.class);

        activity.onBackPressed();
        settle();
        tap("Очистить историю");
        assertEquals("История поиска пуста\n", texts(screen(LastQueryFragment.class).getView()));
    }

    @Test
    public void rubricDrawerSearchesTheTappedRubric() {
        start();
        tap("Рубрикатор");
        waitFor("drawer open", () -> activity.drwLayout.isDrawerOpen(activity.drwMenuELV));
        assertEquals("Медицина\nТорговля\nУслуги\n", texts(activity.drwMenuELV));
        tap("Медицина");
        tap("Аптеки");
        assertEquals("Аптека Здоровье\nПавлодар, Торайгырова, 64\n9124.59 км\n"
                + "Аптека Фармация Плюс\nПавлодар, Сатпаева, 120\n9125.21 км\n"
                + "Аптека Медиус 24\nПавлодар, Естая, 85\n9125.26 км\n"
                + "Оптика Зоркий глаз\nПавлодар, Академика Бектурова, 17, 2 этаж\n9125.58 км\n", list());
        assertTrue(statistics().contains("5 Аптека Медиус 24 1\n"));
        waitFor("drawer closed", () -> !activity.drwLayout.isDrawerVisible(activity.drwMenuELV));
        // swiped open over a company list, the drawer's rubric replaces that list
        search("здоровье");
        screen(HintsFragment.class);
        tap("Название фирм");
        screen(CompanyListFragment.class);
        activity.drwLayout.openDrawer(activity.drwMenuELV);
        waitFor("drawer open", () -> activity.drwLayout.isDrawerOpen(activity.drwMenuELV));
        tap("Услуги");
        tap("Бытовые услуги");
        assertTrue(list().startsWith("Мастерская Сапожок\n"));
    }
}
