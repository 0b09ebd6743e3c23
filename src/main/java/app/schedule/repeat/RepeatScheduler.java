package app.schedule.repeat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RepeatScheduler {
    // 다음번 반복 날짜를 구함. 리턴값: 해당 반복의 시작시각을 unix time(초단위)으로 반환. 오류이면 -1 반환
    // from: 해당 일자 00:00 이후의 첫 반복을 찾음
    // 매개변수 r의 기입 항목:
    // 시작용 필드
    //    start_at: 시작 시각. unix time(초단위). 반복 시각의 시/분/초로 사용.
    // 반복 정보:
    //    repeat_start: 반복 시작 시각. unix time(초단위)
    //    repeat_end: 반복 종료 시각. unix time(초단위). 0이면 무한 반복.
    //    반복 종류
    //            일 ( repeat_start_day > 0 && day_interval > 0 )
    //            주 ( repeat_start_week > 0 && week_interval > 0 )
    //            월 ( repeat_start_month > 0 && repeat_start_year > 0 && month_interval > 0 )
    //            연 ( repeat_start_month == 0 && repeat_start_year > 0 && year_interval > 0 )
    //    repeat_start_day: 0보다 크고 day_interval이 0보다 크면 일 반복. 빈 값이면 0.
    //    day_interval: 일 반복 간격. 초단위. start_at부터 이 간격으로 반복.
    //    repeat_start_week: 주 반복 기준 시각. unix time(초단위). 빈 값이면 0.
    //    week_interval: 주 반복 간격. 초단위. 빈 값이면 0.
    //    weekday: 주 반복의 요일 지정. 각 자리가 Calendar.DAY_OF_WEEK 값(1=일요일 ~ 7=토요일). "0"인 자리는 건너뜀.
    //    repeat_start_month: 0보다 크면 월 반복, 0이면 연 반복 대상.
    //    month_interval: 월 반복 간격 (개월 수). 빈 값이면 0.
    //    repeat_start_year: 월 반복과 연 반복일 때 0보다 커야 함.
    //    year_interval: 연 반복 간격 (년 수). 빈 값이면 0.
    //    day: 월 반복과 연 반복일 때, 몇일로 반복할것인지 지정. 해당 월의 마지막 날보다 크면 마지막 날로.
    //    month: 연 반복일 때, 몇월로 반복할것인지 지정. 1~12. 1월을 1로 기입.
    public static long nextOccurrence(Map<String, String> r, long from) {
        long repeatStart;
        long repeatEnd;
        long origStart;
        long start, end;
        try {
            // Missing or non-numeric repeat_start, repeat_end or start_at makes the result -1.
            start = Long.parseLong(r.get("repeat_start"));
            end = Long.parseLong((r.get("repeat_end")));
            long baseStart = Long.parseLong(r.get("start_at"));
            repeatStart = start;
            // repeatStart is the later of repeat_start and from.
            if (start <= from) repeatStart = from;
            origStart = baseStart;
            repeatEnd = end;
        } catch(Exception e) {
            return -1;
        }
        long nextOcc = -1;

        // Searching from 00:00 of the day lets an occurrence earlier on the same day as from still
        // count.
        long rdd = TimeUtil.toDaySeconds(repeatStart);
        // repeat_end 0 means no end; otherwise a start day past the end has no occurrence.
        if (repeatEnd != 0) {
            if (rdd > repeatEnd) return -1;
        }

        long rsd;
        long rsw;
        int rsm, rsy;
        long drInterval, wrInterval;
        int dr, mr, yr;
        long candNextTs, candORNextTs;
        Calendar candidate;

        // Missing fields fall back to 0, which turns that repeat kind off.
        try {
            rsd = Long.parseLong(r.get("repeat_start_day"));
            drInterval = Long.parseLong(r.get("day_interval"));
        } catch (Exception e) {
            rsd = 0; drInterval = 0;
        }
        try {
            rsw = Long.parseLong(r.get("repeat_start_week"));
            wrInterval = Long.parseLong(r.get("week_interval"));
        } catch (Exception e) {
            rsw = 0; wrInterval = 0;
        }
        try {
            rsm = Integer.parseInt(r.get("repeat_start_month"));
            mr = Integer.parseInt(r.get("month_interval"));
            rsy = Integer.parseInt(r.get("repeat_start_year"));
        } catch (Exception e) {
            rsm = 0; mr = 0; rsy = 0;
        }
        try {
            // Read again so a yearly repeat still gets its year when the month fields failed to
            // parse above.
            rsy = Integer.parseInt(r.get("repeat_start_year"));
            yr = Integer.parseInt(r.get("year_interval"));
        } catch (Exception e) {
            yr = 0;
        }

        // 일 반복: repeat_start_day > 0
        if (rsd > 0 && drInterval > 0) {

            // Day repeat: the first start_at + k*day_interval at or after rdd. Example: start_at
            // 1000, interval 86400, rdd 200000 gives ceil(199000/86400) = 3, so 1000 + 259200 =
            // 260200. A result past repeat_end (when set) gives -1.
            candORNextTs = origStart + drInterval * (((int) Math.ceil((double) (rdd - origStart) / (double) drInterval)));
            nextOcc = candORNextTs;
            if (repeatEnd != 0 && nextOcc > repeatEnd) nextOcc = -1;

        // 주 반복: repeat_start_week > 0
        } else if (rsw > 0 && wrInterval > 0) {

            // 각각의 행 중 1개라도 해당하면 해당 날짜에 통지.
            String dow = r.get("weekday");

            // origStart로부터 시/분/초 가져옴(추출). 이걸 candNextTs에 적용시킴.
            candidate = Calendar.getInstance();
            candidate.setFirstDayOfWeek(Calendar.SUNDAY);
            // Hour, minute and second come from start_at in the default time zone and are applied
            // to every candidate.
            candidate.setTimeInMillis(origStart * 1000L);
            int hour = candidate.get(Calendar.HOUR_OF_DAY);
            int min = candidate.get(Calendar.MINUTE);
            int sec = candidate.get(Calendar.SECOND);

            // 기준 시작일로부터 주간 간격 주 후의 ORIGIN 날짜 구함
            candORNextTs = rsw + wrInterval * (((int) Math.floor((double) (rdd - rsw) / (double) wrInterval)));

            nextOcc = -1;
            // 당주의 DOW중 당주의 처음부터 검색. from이 뒤면 다음 반복에서 걸림. 반드시 from 이전은 아닐 수 있음.
            while (true) {
                // 당주 DOW 반복. 요일 일자만큼.
                for (int i = 0; i < dow.length(); i++) {
                    // Each character is one weekday digit. A null weekday fails at length() and a
                    // non-digit fails in parseInt; neither is caught here.
                    String dowIndex = dow.substring(i, i + 1);
                    if (dowIndex.equals("0")) continue;
                    candidate.setTimeInMillis(candORNextTs * 1000L);
                    // Setting DAY_OF_WEEK moves within the Calendar's week around the origin, so a
                    // picked day can fall before rdd and is skipped below.
                    candidate.set(Calendar.DAY_OF_WEEK, Integer.parseInt(dow.substring(i, i + 1)));
                    candidate.set(Calendar.HOUR_OF_DAY, hour);
                    candidate.set(Calendar.MINUTE, min);
                    candidate.set(Calendar.SECOND, sec);
                    candidate.set(Calendar.MILLISECOND, 0);
                    candNextTs = candidate.getTimeInMillis() / 1000L;
                    if (candNextTs >= rdd) {
                        // from 적용하지 않고 rdd 적용. end부터 뒤는 반복 종료. 그러나, end = 0 이면 반복 영구(무한)
                        if ((candNextTs <= repeatEnd) || repeatEnd == 0) {
                            nextOcc = candNextTs;
                            break;
                        }
                    }
                }
                // 이전 ORIGIN 날짜를 주 반복 간격만큼 뒤로 이동
                candORNextTs += wrInterval;
                // Stops once a weekday matched, the next origin passes repeat_end, or weekday
                // names no day; with repeat_end 0 and a named day only a match stops it.
                if (((repeatEnd != 0 && candORNextTs <= repeatEnd) || repeatEnd == 0) && nextOcc == -1
                        && !dow.replace("0", "").isEmpty())
                    continue;
                else break;
            }

        // 월 반복: repeat_start_month > 0 && repeat_start_year > 0 && month_interval > 0
        } else if (rsm > 0 && rsy > 0 && mr > 0) {
            // A missing or non-numeric day throws here; it is not caught.
            dr = Integer.parseInt(r.get("day"));
            candidate = Calendar.getInstance();
            candidate.setTimeInMillis(origStart * 1000L);
            int hour = candidate.get(Calendar.HOUR_OF_DAY);
            int min = candidate.get(Calendar.MINUTE);
            int sec = candidate.get(Calendar.SECOND);

            // 초기 ORIGIN 날짜를 start_at으로 설정 (반복 주기 기준)
            candORNextTs = origStart;
            // 당월 ORIGIN 일자를 반복 일자로 설정
            while (true) {
                candidate.setTimeInMillis(candORNextTs * 1000L);
                int lastDay = candidate.getActualMaximum(Calendar.DAY_OF_MONTH);
                // Clamp to the month's length, e.g. day 31 becomes 30 in a 30-day month and 28 or
                // 29 in February.
                if (dr > lastDay)
                    candidate.set(Calendar.DAY_OF_MONTH, lastDay);
                else
                    candidate.set(Calendar.DAY_OF_MONTH, dr);
                candidate.set(Calendar.HOUR_OF_DAY, hour);
                candidate.set(Calendar.MINUTE, min);
                candidate.set(Calendar.SECOND, sec);
                candidate.set(Calendar.MILLISECOND, 0);
                candNextTs = candidate.getTimeInMillis() / 1000L;
                if (candNextTs >= rdd) {
                    // from 적용하지 않고 rdd 적용. end부터 뒤는 반복 종료. 그러나, end = 0 이면 반복 영구(무한)
                    if ((candNextTs <= repeatEnd) || repeatEnd == 0) {
                        nextOcc = candNextTs;
                        break;
                    }
                }
                // 이전 ORIGIN 날짜를 월 반복 간격만큼 뒤로 이동. 마지막날 처리.
                candidate.add(Calendar.MONTH, mr);
                // add(MONTH) may already have clamped the day (Jan 31 + 1 is Feb 28/29); setting
                // dr again restores 31 in a longer month.
                lastDay = candidate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dr > lastDay)
                    candidate.set(Calendar.DAY_OF_MONTH, lastDay);
                else
                    candidate.set(Calendar.DAY_OF_MONTH, dr);
                candNextTs = candidate.getTimeInMillis() / 1000L;
                candORNextTs = candNextTs;
                // Once the next candidate passes repeat_end the loop ends and the result stays -1.
                if (((repeatEnd != 0 && candORNextTs <= repeatEnd) || repeatEnd == 0))
                    continue;
                else break;
            }

        // 연 반복: repeat_start_month == 0 && repeat_start_year > 0 && year_interval > 0
        } else if (rsm == 0 && rsy > 0 && yr > 0) {
            // month is 1-based in r but Calendar.MONTH is 0-based; values below 1 become January.
            mr = Integer.parseInt(r.get("month")) - 1;
            if (mr < 0) mr = 0;
            dr = Integer.parseInt(r.get("day"));
            candidate = Calendar.getInstance();
            candidate.setTimeInMillis(origStart * 1000L);
            int hour = candidate.get(Calendar.HOUR_OF_DAY);
            int min = candidate.get(Calendar.MINUTE);
            int sec = candidate.get(Calendar.SECOND);

            // 초기 ORIGIN 날짜를 start_at으로 설정 (반복 주기 기준)
            candORNextTs = origStart;
            // 당월 ORIGIN 일자를 반복 일자로 설정
            while (true) {
                candidate.setTimeInMillis(candORNextTs * 1000L);
                candidate.set(Calendar.DAY_OF_MONTH, 1);
                candidate.set(Calendar.MONTH, mr);
                int lastDay = candidate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dr > lastDay)
                    candidate.set(Calendar.DAY_OF_MONTH, lastDay);
                else
                    candidate.set(Calendar.DAY_OF_MONTH, dr);
                candidate.set(Calendar.HOUR_OF_DAY, hour);
                candidate.set(Calendar.MINUTE, min);
                candidate.set(Calendar.SECOND, sec);
                candidate.set(Calendar.MILLISECOND, 0);
                candNextTs = candidate.getTimeInMillis() / 1000L;
                if (candNextTs >= rdd) {
                    // from 적용하지 않고 rdd 적용. end부터 뒤는 반복 종료. 그러나, end = 0 이면 반복 영구(무한)
                    if ((candNextTs <= repeatEnd) || repeatEnd == 0) {
                        nextOcc = candNextTs;
                        break;
                    }
                }
                // 이전 ORIGIN 날짜를 연 반복 간격만큼 뒤로 이동. 마지막날 처리.
                candidate.add(Calendar.YEAR, yr);
                // Same re-clamp as the monthly branch, e.g. Feb 29 plus one year lands on Feb 28.
                lastDay = candidate.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (dr > lastDay)
                    candidate.set(Calendar.DAY_OF_MONTH, lastDay);
                else
                    candidate.set(Calendar.DAY_OF_MONTH, dr);
                candNextTs = candidate.getTimeInMillis() / 1000L;
                candORNextTs = candNextTs;
                if (((repeatEnd != 0 && candORNextTs <= repeatEnd) || repeatEnd == 0))
                    continue;
                else break;
            }
        }

        return nextOcc;
    }

    // 반복 항목 확장: from 부터 until 까지를 확장.
    // showOnlyFirst: until 이전 반복이 없으면 그 이후 첫 반복 한건을 출력
    public static ArrayList<Map<String, String>> expandOccurrences(Map<String, String> r, long from, long until, boolean showOnlyFirst) {
        // Expands one repeat row into copies whose start_at is each occurrence before until.
        ArrayList<Map<String, String>> ret = new ArrayList<Map<String, String>>();
        long end, baseStart, baseEnd;
        try {
            Long.parseLong(r.get("repeat_start"));
            end = Long.parseLong((r.get("repeat_end")));
            baseStart = Long.parseLong(r.get("start_at"));
            // end_at is required; without it nothing is expanded.
            baseEnd = Long.parseLong(r.get("end_at"));
        } catch(Exception e) {
            return ret;
        }
        long occ;
        do {
            occ = nextOccurrence(r, from);
            if (occ > 0) {
                if (occ < until) {
                    Map<String, String> newR = new HashMap<String, String>();
                    newR.putAll(r);
                    newR.put("start_at", "" + occ);
                    // end_at moves by the same offset to keep the duration: start 1000, end 4600,
                    // occ 90000 gives end 93600.
                    if (baseEnd != 0 ) newR.put("end_at", "" + (baseEnd + occ - baseStart));
                    ret.add(newR);
                } else { // 현재 occ는 until 이후이면, 초기 한번에 대해서는 출력
                    // Only when nothing fell before until, and only if the occurrence is before
                    // repeat_end (or there is none).
                    if (showOnlyFirst && ret.size() == 0 && (end == 0 || occ < end)) { // 반복 종료가 없거나 반복 끝날짜보다 전이면
                        Map<String, String> newR = new HashMap<String, String>();
                        newR.putAll(r);
                        newR.put("start_at", "" + occ);
                        if (baseEnd != 0) newR.put("end_at", "" + (baseEnd + occ - baseStart));
                        ret.add(newR);
                    }
                }
            }
            // The next search starts on the following day, so at most one occurrence per day is
            // produced.
            if (occ > 0) from = TimeUtil.nextDay(occ);
        } while (occ < until && occ > 0);
        return ret;
    }

    /**
     * Rows are expected in ascending start_at. A marker row {is_date=1, day_time} goes before the
     * first row of each day, and matching check records set check_status.
     */
    public static void insertDateMarkers(ArrayList<Map<String, String>> rows, ArrayList<Map<String, String>> checkResult, String userId, long fromTs) {
        if (rows == null) return;
        // fromTs 0 or less means no marker for the from day.
        if (fromTs > 0) // fromTs가 있으면 당일 00:00으로 맞춤
            fromTs = TimeUtil.toDaySeconds(fromTs);
        // 0 makes the first row always start a new day.
        long lastD = 0;
        for (int i = 0; i < rows.size(); i++) {
            // 기본 정보를 이용하여 여기서 바로 확인 처리 진행.
            Map<String,String> ev = rows.get(i);
            String evScheduleId = ev.get("schedule_id");
            String evIsRepeat = ev.get("is_repeat");
            String evStartAt = ev.get("start_at");
            int role = 0;
            // A missing or non-numeric role counts as 0.
            try { role = Integer.parseInt(ev.get("role")); } catch(Exception e) {}
            String checkEnduserId;
            if (role == 0) {
                // role이 0이면 항목에 적힌 user_id를 사용
                checkEnduserId = ev.get("user_id");
            } else {
                // 0이 아니면 전달받은 사용자를 사용.
                checkEnduserId = userId;
            }
            // Each check record is used at most once and is removed from checkResult, so the
            // caller's list is consumed.
            for (int j = 0; j < checkResult.size(); j++) {
                Map<String, String> mc = checkResult.get(j);
                String checkResultScheduleId = mc.get("schedule_id");
                String checkResultStartAt = mc.get("start_at");
                String checkResultEndUserId = mc.get("user_id");
                // Repeat rows match on start_at too, since each occurrence is checked separately.
                if (evIsRepeat.equals("1")) {
                    if (evScheduleId.equals(checkResultScheduleId) && evStartAt.equals(checkResultStartAt) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                } else {
                    if (evScheduleId.equals(checkResultScheduleId) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                }
            }

            long startAt = 0;
            try {
                startAt = Long.parseLong(evStartAt);
            } catch(Exception e) {}
            if (!TimeUtil.isSameDay(lastD * 1000L, startAt * 1000L)) {
                lastD = TimeUtil.toDaySeconds(startAt);
                if (fromTs > 0) {
                    // The from day had no rows, so its marker goes before the first later day; -1
                    // keeps it from being added twice.
                    if (fromTs < lastD) {
                        Map<String, String> dr = new HashMap<String, String>();
                        dr.put("is_date", "1");
                        dr.put("day_time", "" + fromTs);
                        rows.add(i, dr);
                        // Skip past the inserted marker so the same row is not seen again.
                        i++;
                        fromTs = -1;
                    } else if (fromTs == lastD) {
                        fromTs = -1;
                    }
                }
                Map<String, String> d = new HashMap<String, String>();
                d.put("is_date", "1");
                d.put("day_time", "" + lastD);
                rows.add(i, d);
                i++;
            }
        }
        // Every row was before the from day, so its marker goes last.
        if (fromTs > 0) {
            Map<String, String> dr = new HashMap<String, String>();
            dr.put("is_date", "1");
            dr.put("day_time", "" + fromTs);
            rows.add(dr);
        }
    }

    /**
     * Same as insertDateMarkers, but first drops rows by check state: showClass 1 keeps only rows
     * whose check_status is set and not "0", 0 drops rows with "1", other values keep all.
     */
    public static void insertDateMarkersFiltered(ArrayList<Map<String, String>> rows, ArrayList<Map<String, String>> checkResult, String enduserId, long fromTs, int showClass) {
        if (rows == null) return;
        if (fromTs > 0) // fromTs가 있으면 당일 00:00으로 맞춤
            fromTs = TimeUtil.toDaySeconds(fromTs);
        long lastD = 0;
        for (int i = 0; i < rows.size(); i++) {
            // 기본 정보를 이용하여 여기서 바로 확인 처리 진행.
            Map<String,String> ev = rows.get(i);
            String evScheduleId = ev.get("schedule_id");
            String evIsRepeat = ev.get("is_repeat");
            String evStartAt = ev.get("start_at");
            int role = 0;
            try { role = Integer.parseInt(ev.get("role")); } catch(Exception e) {}
            String checkEnduserId;
            if (role == 0) {
                // role이 0이면 항목에 적힌 user_id를 사용
                checkEnduserId = ev.get("user_id");
            } else {
                // 0이 아니면 전달받은 사용자를 사용.
                checkEnduserId = enduserId;
            }
            for (int j = 0; j < checkResult.size(); j++) {
                Map<String, String> mc = checkResult.get(j);
                String checkResultScheduleId = mc.get("schedule_id");
                String checkResultStartAt = mc.get("start_at");
                String checkResultEndUserId = mc.get("user_id");
                if (evIsRepeat.equals("1")) {
                    if (evScheduleId.equals(checkResultScheduleId) && evStartAt.equals(checkResultStartAt) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                } else {
                    if (evScheduleId.equals(checkResultScheduleId) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                }
            }

            boolean remove = false;
            if (showClass == 1 && ( !ev.containsKey("check_status") || ev.get("check_status").equals("0") ) ) {
                // 확인만 체크이고 check_status 값이 없거나 0이면 삭제
                remove = true;
            } else if (showClass == 0 && ev.containsKey("check_status") && ev.get("check_status").equals("1")) {
                // 확인한것은 제거
                remove = true;
            }
            if (remove) {
                rows.remove(ev);
                // The next row moved into this index, so it must be visited again.
                i--;
                continue;
            }

            long startAt = 0;
            try {
                startAt = Long.parseLong(evStartAt);
            } catch(Exception e) {}
            if (!TimeUtil.isSameDay(lastD * 1000L, startAt * 1000L)) {
                lastD = TimeUtil.toDaySeconds(startAt);
                // Net effect matches insertDateMarkers: fromTs is cleared once the from day is
                // marked or reached, and kept while it lies after this day.
                long savedFromTs = -1L;
                if (fromTs > 0) {
                    if (fromTs < lastD) {
                        Map<String, String> dr = new HashMap<String, String>();
                        dr.put("is_date", "1");
                        dr.put("day_time", "" + fromTs);
                        rows.add(i, dr);
                        i++;
                    } else if (fromTs != lastD) {
                        savedFromTs = fromTs;
                    }
                } else {
                    savedFromTs = fromTs;
                }
                Map<String, String> d = new HashMap<String, String>();
                d.put("is_date", "1");
                d.put("day_time", "" + lastD);
                rows.add(i, d);
                i++;
                fromTs = savedFromTs;
            }
        }
        if (fromTs > 0) {
            Map<String, String> dr = new HashMap<String, String>();
            dr.put("is_date", "1");
            dr.put("day_time", "" + fromTs);
            rows.add(dr);
        }
    }

    /**
     * Adds ev to evs unless userId has a check record with status "1" for the same schedule_id and
     * start_at; that record is consumed. A record lacking any of these keys throws.
     */
    public static void mergeCheckRecord(Map<String,String> ev, ArrayList<Map<String, String>> evs, ArrayList<Map<String, String>> checkRecords, String userId) {
        boolean remove = false;
        for (int j = 0; j < checkRecords.size(); j++) {
            Map<String, String> checkRecord = checkRecords.get(j);
            if (checkRecord.get("schedule_id").equals(ev.get("schedule_id"))
                    && checkRecord.get("start_at").equals(ev.get("start_at")) && checkRecord.get("user_id").equals(userId)
                    && checkRecord.get("status").equals("1")) {
                checkRecords.remove(j);
                remove = true;
                break;
            }
        }
        if (!remove) evs.add(ev);
    }

    /**
     * Same as insertDateMarkers, but check records are always matched against userId, whatever the
     * row's role.
     */
    public static void insertDateMarkersForUser(ArrayList<Map<String, String>> rows, ArrayList<Map<String, String>> checkResult, String userId, long fromTs) {
        if (rows == null) return;
        if (fromTs > 0) // fromTs가 있으면 당일 00:00으로 맞춤
            fromTs = TimeUtil.toDaySeconds(fromTs);
        long lastD = 0;
        for (int i = 0; i < rows.size(); i++) {
            // 기본 정보를 이용하여 여기서 바로 확인 처리 진행.
            Map<String,String> ev = rows.get(i);
            String evScheduleId = ev.get("schedule_id");
            String evIsRepeat = ev.get("is_repeat");
            String evStartAt = ev.get("start_at");
            String checkEnduserId = userId;
            for (int j = 0; j < checkResult.size(); j++) {
                Map<String, String> mc = checkResult.get(j);
                String checkResultScheduleId = mc.get("schedule_id");
                String checkResultStartAt = mc.get("start_at");
                String checkResultEndUserId = mc.get("user_id");
                if (evIsRepeat.equals("1")) {
                    if (evScheduleId.equals(checkResultScheduleId) && evStartAt.equals(checkResultStartAt) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                } else {
                    if (evScheduleId.equals(checkResultScheduleId) && checkEnduserId.equals(checkResultEndUserId)) {
                        ev.put("check_status", mc.get("check_status"));
                        checkResult.remove(j);
                        break;
                    }
                }
            }

            long startAt = 0;
            try {
                startAt = Long.parseLong(evStartAt);
            } catch(Exception e) {}
            if (!TimeUtil.isSameDay(lastD * 1000L, startAt * 1000L)) {
                lastD = TimeUtil.toDaySeconds(startAt);
                if (fromTs > 0) {
                    if (fromTs < lastD) {
                        Map<String, String> dr = new HashMap<String, String>();
                        dr.put("is_date", "1");
                        dr.put("day_time", "" + fromTs);
                        rows.add(i, dr);
                        i++;
                        fromTs = -1;
                    } else if (fromTs == lastD) {
                        fromTs = -1;
                    }
                }
                Map<String, String> d = new HashMap<String, String>();
                d.put("is_date", "1");
                d.put("day_time", "" + lastD);
                rows.add(i, d);
                i++;
            }
        }
        if (fromTs > 0) {
            Map<String, String> dr = new HashMap<String, String>();
            dr.put("is_date", "1");
            dr.put("day_time", "" + fromTs);
            rows.add(dr);
        }
    }
}
