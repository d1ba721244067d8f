/*
 * Checks ReportStyleRuleService.matchRule, which decides whether a cell value satisfies a style
 * rule built from an operator, a value, a parameter type and a value type. The third argument
 * gives the split-date type that the cell text is read as. The four-argument form also takes a map
 * from formula names to bounds.
 */
package kd.hr.hrptmc.business.repdesign;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;

import org.junit.Test;

import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.repdesign.info.ReportStyleRuleInfo;

public class ReportStyleRuleServiceTest {

    private static ReportStyleRuleInfo rule(String opt, String value, String paramType, String valueType) {
        return new ReportStyleRuleInfo(opt, null, value, paramType, valueType);
    }

    @Test
    public void literalRulesCompareTheCellWithTheRuleValue() {
        // The percent text is read as a fraction: 12.5% is 0.125, which is above 0.1, while 5% is
        // 0.05.
        assertTrue(ReportStyleRuleService.matchRule("12.5%", rule("greater", "0.1", "number", "bigdecimal"), null));
        assertFalse(ReportStyleRuleService.matchRule("5%", rule("greater", "0.1", "number", "bigdecimal"), null));
        assertTrue(ReportStyleRuleService.matchRule(new BigDecimal("10"), rule("between1", "[\"10\",\"20\"]", "number", "bigdecimal"), null));
        // between1 includes its lower bound 10 but excludes its upper bound 20.
        assertFalse(ReportStyleRuleService.matchRule(new BigDecimal("20"), rule("between1", "[\"10\",\"20\"]", "number", "bigdecimal"), null));
        assertTrue(ReportStyleRuleService.matchRule("2024-03-05", rule("lessorequal", "2024-03-05", "date", "datetime"), null));
    }

    @Test
    public void inTellsTextFromListAndInvalidRulesNeverMatch() {
        assertTrue(ReportStyleRuleService.matchRule("b", rule("in", "a,b,c", "text", "string"), null));
        // For basedata the bracketed value is a list, so "b" is compared with the whole element
        // "abc" and does not match.
        assertFalse(ReportStyleRuleService.matchRule("b", rule("in", "[\"abc\"]", "basedata", "string"), null));
        assertTrue(ReportStyleRuleService.matchRule("", rule("null", null, "text", "string"), null));
        // An empty cell matches the null operator but fails an equals rule, and a rule whose value
        // is null does not match "x" either.
        assertFalse(ReportStyleRuleService.matchRule("", rule("equals", "x", "text", "string"), null));
        assertFalse(ReportStyleRuleService.matchRule("x", rule("equals", null, "text", "string"), null));
    }

    @Test
    public void formulaRuleReadsItsBoundFromTheFormulaMap() {
        // The rule value names a key of the formula map whose entry is the bound: 8000 >= 7500
        // matches, 7000 does not, and an absent key never matches.
        ReportStyleRuleInfo formula = new ReportStyleRuleInfo("greaterorequal", null, "avgSalary", "number", "bigdecimal", "1");
        assertTrue(ReportStyleRuleService.matchRule(new BigDecimal("8000"), formula, null,
            Collections.singletonMap("avgSalary", new BigDecimal("7500"))));
        assertFalse(ReportStyleRuleService.matchRule(new BigDecimal("8000"), formula, null, Collections.emptyMap()));
        assertFalse(ReportStyleRuleService.matchRule(new BigDecimal("7000"), formula, null,
            Collections.singletonMap("avgSalary", new BigDecimal("7500"))));
    }

    @Test
    public void splitDateRulesMatchPeriodsOfTheCellText() {
        LocalDate now = LocalDate.now();
        String thisMonth = String.format("%d-%02d", now.getYear(), now.getMonthValue());
        // The quarter is (month - 1) / 3 + 1, so May gives (5 - 1) / 3 + 1 = 2, written "Q2".
        // These cases use the current date, so they hold in any year.
        String thisQuarter = now.getYear() + "-Q" + ((now.getMonthValue() - 1) / 3 + 1);
        assertTrue(ReportStyleRuleService.matchRule(thisMonth, rule("thisyear", null, "date", "string"), SplitDateTypeEnum.SN_YEAR_MONTH));
        assertTrue(ReportStyleRuleService.matchRule(thisQuarter, rule("thisquarter", null, "date", "string"), SplitDateTypeEnum.SN_YEAR_QUARTER));
        assertFalse(ReportStyleRuleService.matchRule(String.valueOf(now.getYear()), rule("thismonth", null, "date", "string"), SplitDateTypeEnum.SN_YEAR));
        // between4 on months includes its upper bound, so "2024-03" matches the range that ends at
        // "2024-03".
        assertTrue(ReportStyleRuleService.matchRule("2024-03", rule("between4", "[\"2024-01\",\"2024-03\"]", "date", "string"), SplitDateTypeEnum.SN_YEAR_MONTH));
    }
}
