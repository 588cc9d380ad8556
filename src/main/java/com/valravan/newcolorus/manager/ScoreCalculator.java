/*
 * Scores a finished picture in three parts that add up in totalScore. calculateBasicScore uses the
 * touch count, the canvas difficulty and the hearts and jewels used. calculateFilterScore uses two
 * flags that must be set first. startColorScoring runs on an AsyncTask and matches the distinct
 * painted color and pattern ids against the color combinations loaded in the constructor. Each
 * part stores its totals in fields and also returns ScoreItem rows for display. The getters and
 * totalScore therefore show only the parts already run, and the color fields stay at their
 * defaults until the listener fires.
 */
package com.valravan.newcolorus.manager;

import android.os.AsyncTask;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.ColorCombination;
import com.valravan.newcolorus.dto.ScoreItem;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.info.MoneyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public class ScoreCalculator
{
	/**
	 * Receives the color-part rows on the main thread, from onPostExecute, once the background
	 * pass ends.
	 */
	public interface ScoreListener
	{
		void onScoreReady(ArrayList<ScoreItem> itemList);
	}

	/**
	 * Each touch earns 5 points up to 5000, so every touch past 1000 earns nothing more.
	 */
	private static final int PER_TOUCH_COUNT = 5;
	private static final int MAX_TOUCH_COUNT = 5000;

	private static final int DIFFICULT_LEVEL_1_SCORE = 1000;
	private static final int DIFFICULT_LEVEL_2_SCORE = 2000;
	private static final int DIFFICULT_LEVEL_3_SCORE = 3000;
	private static final int DIFFICULT_LEVEL_4_SCORE = 4000;
	private static final int DIFFICULT_LEVEL_5_SCORE = 5000;

	private static final int PER_HEART = 50;
	private static final int PER_JEWEL = 100;

	private static final int FILTER_USE_SCORE = 1000;
	private static final int PAY_FILTER_USE_SCORE = 1000;

	/**
	 * Caps how many ScoreItem rows each kind of bonus adds for display; the points still count
	 * every match beyond the cap.
	 */
	private static final int MAX_COLOR_MATERIAL_COUNT = 15;
	private static final int PER_BASIC_COLOR = 10;
	private static final int PER_PATTERN_COLOR = 300;
	private static final int MAX_COMBINATION_COUNT = 30;
	private static final int ABSTRUSE_SCORE = 1000;
	private static final int RESECTED_SCORE = 1000;
	private static final int SIMPLE_SCORE = 1000;
	private static final int HARMONY_SCORE = 1000;
	/**
	 * Two hues count as an intense pair when they differ by 179 to 181 degrees, e.g. 10 and 190
	 * (diff 180) or 10 and 191 (diff 181).
	 */
	private static final int INTENSE_THRESHOLD = 1;
	private static final int PER_INTENSE_COLOR = 300;
	private static final int SOLO_SCORE = 2000;

	/**
	 * Resolves each painted id to its WorkColor, which gives the palette, type, hue and visibility
	 * used in scoring.
	 */
	private PaletteManager colorManager;

	private Canvas2 work;
	private int touchCount;
	/**
	 * One entry per painted region; entries equal to 0 are skipped when collecting painted colors.
	 */
	private int[] colorIds;
	private int[] patternIds;

	/**
	 * Cached results of calculateBasicScore, read back by the getters and totalScore.
	 */
	private long basicScore = 0;
	private ArrayList<ScoreItem> basicItems;
	private int touchScore = 0;
	private int heartCount = 0;
	private int heartScore = 0;
	private int jewelCount = 0;
	private int jewelScore = 0;

	private boolean filterUsed = false;
	private boolean paidFilterUsed = false;
	private long filterScore = 0;
	private ArrayList<ScoreItem> filterItems;
	private int filterUseScore = 0;
	private int payFilterScore = 0;

	private long colorScore = 0;
	private ArrayList<ScoreItem> colorItems;
	private int basicColorCount = 0;
	private int basicColorScore = 0;
	private int patternColorCount = 0;
	private int patternColorScore = 0;
	private int soloScore = 0;
	private int abstruseScore = 0;
	private int resectedScore = 0;
	private int simpleScore = 0;
	private int harmonyScore = 0;
	private int intenseCount = 0;
	private int intenseScore = 0;
	/**
	 * Loaded once per calculator; the background pass feeds colors into these same objects through
	 * addColor and updateValidColors.
	 */
	private ArrayList<ColorCombination> allCombinations;
	private ArrayList<ColorCombination> selectedCombinations;
	/**
	 * Distinct palette sequence numbers of the painted colors, filled only by the color pass.
	 */
	private ArrayList<Integer> paletteIds;

	private ScoreListener listener;

	public ScoreCalculator(PaletteManager _colorManager, Canvas2 _work, int _touchCount, int[] _colorIds,
												 int[] _patternIds)
	{
		colorManager = _colorManager;
		work = _work;
		touchCount = _touchCount;
		colorIds = _colorIds;
		patternIds = _patternIds;

		try
		{
			// Any failure while loading falls back to an empty list, so color scoring still runs
			// but awards no combination points.
			allCombinations = GameDatabase.getInstance().getColorCombinations();
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			allCombinations = new ArrayList<ColorCombination>();
		}
	}

	public long getBasicScore()
	{
		return basicScore;
	}

	public long getColorScore()
	{
		return colorScore;
	}

	public int getAbstruseScore()
	{
		return abstruseScore;
	}

	public int getTouchScore()
	{
		return touchScore;
	}

	public ArrayList<ColorCombination> getSelectedCombinations()
	{
		return selectedCombinations;
	}

	public ArrayList<Integer> getPaletteIds() { return paletteIds; }

	public int getSoloScore()
	{
		return soloScore;
	}

	public int getPayFilterScore()
	{
		return payFilterScore;
	}

	public int getFilterUseScore()
	{
		return filterUseScore;
	}

	public long getFilterScore()
	{
		return filterScore;
	}

	public int getHarmonyScore()
	{
		return harmonyScore;
	}

	public int getHeartCount()
	{
		return heartCount;
	}

	public int getHeartScore()
	{
		return heartScore;
	}

	public int getJewelCount()
	{
		return jewelCount;
	}

	public int getJewelScore()
	{
		return jewelScore;
	}

	public int getBasicColorCount()
	{
		return basicColorCount;
	}

	public int getBasicColorScore()
	{
		return basicColorScore;
	}

	public int getPatternColorCount()
	{
		return patternColorCount;
	}

	public int getPatternColorScore()
	{
		return patternColorScore;
	}

	public int getResectedScore()
	{
		return resectedScore;
	}

	public int getSimpleScore()
	{
		return simpleScore;
	}

	public int getIntenseCount()
	{
		return intenseCount;
	}

	public int getIntenseScore()
	{
		return intenseScore;
	}

	/**
	 * Must be called before calculateFilterScore, which reads the flag only at that moment.
	 */
	public void setPaidFilterUsed(boolean _paidFilterUsed)
	{
		paidFilterUsed = _paidFilterUsed;
	}

	public void setFilterUsed(boolean _filterUsed)
	{
		filterUsed = _filterUsed;
	}

	/**
	 * Adds touch, difficulty, heart and jewel points into basicScore. The difficulty points get no
	 * ScoreItem, so the returned rows can sum to less than basicScore.
	 */
	public ArrayList<ScoreItem> calculateBasicScore()
	{
		AppLog.error("==================================================\n기본 점수");
		ArrayList<ScoreItem> resultList = new ArrayList<ScoreItem>();

		//<---------- 터치 카운트
		int possiblePoint = 0;

		// E.g. 1200 touches gives min(6000, 5000) = 5000.
		touchScore = Math.min(touchCount * PER_TOUCH_COUNT, MAX_TOUCH_COUNT);

		AppLog.error("터치 카운트 : " + touchScore);
		basicScore = touchScore;

		resultList
			.add(new ScoreItem(AndroidUtils.getString2(R.string.score_basic_point) + " +" + touchScore, touchScore));


		//<---------- 그림 난이도
		switch(work.getDifficulty())
		{
			// Levels 1 to 5 give 1000 points per level; any other difficulty value gives 0.
			case 1:
				possiblePoint = DIFFICULT_LEVEL_1_SCORE;
				break;
			case 2:
				possiblePoint = DIFFICULT_LEVEL_2_SCORE;
				break;
			case 3:
				possiblePoint = DIFFICULT_LEVEL_3_SCORE;
				break;
			case 4:
				possiblePoint = DIFFICULT_LEVEL_4_SCORE;
				break;
			case 5:
				possiblePoint = DIFFICULT_LEVEL_5_SCORE;
				break;
			default:
				possiblePoint = 0;
		}

		AppLog.error("도안 난이도 점수 : " + possiblePoint);

		basicScore += possiblePoint;

		//<---------- 하트
		heartCount = work.getWork().getUseHeartCnt();
		// E.g. 3 hearts used gives 150 points.
		heartScore = heartCount * PER_HEART;

		// A row is added only for a positive count, while heartScore is added to the total either
		// way.
		if(heartCount > 0)
		{
			resultList.add(
				new ScoreItem(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.score_used_count_format),
											MoneyInfo.getMultipleName(MoneyInfo.MoneyType.HEART), heartCount) + " +"
												+ heartScore,
											heartScore));
		}

		basicScore += heartScore;


		// 보석
		jewelCount = work.getWork().getUseJewelCnt();
		// E.g. 2 jewels used gives 200 points.
		jewelScore = jewelCount * PER_JEWEL;

		if(jewelCount > 0)
		{
			resultList.add(
				new ScoreItem(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.score_used_count_format),
											MoneyInfo.getMultipleName(MoneyInfo.MoneyType.JEWEL), jewelCount) + " +"
												+ jewelScore,
											jewelScore));
		}

		basicScore += jewelScore;

		basicItems = resultList;
		return basicItems;
	}

	public ArrayList<ScoreItem> calculateFilterScore()
	{
		AppLog.error("==================================================\n필터 점수");
		ArrayList<ScoreItem> resultList = new ArrayList<ScoreItem>();
		// Reset so a repeated call does not add onto an earlier result.
		filterScore = 0;

		//<---------- 기본 필터 사용
		if(filterUsed)
		{
			// The two flags are independent, so using both filters gives 2000.
			filterUseScore = FILTER_USE_SCORE;
			AppLog.error("기본 필터 사용 : " + filterUseScore);
			filterScore += filterUseScore;
			resultList.add(new ScoreItem(AndroidUtils.getString2(R.string.score_filter_use) + " +" + filterUseScore,
										 filterUseScore));
		}

		//<---------- 유료 필터 사용
		if(paidFilterUsed)
		{
			payFilterScore = PAY_FILTER_USE_SCORE;
			AppLog.error("유료 필터 사용 : " + payFilterScore);
			filterScore += payFilterScore;
			resultList
				.add(new ScoreItem(AndroidUtils.getString2(R.string.score_filter_pay_use) + " +" + payFilterScore,
								   payFilterScore));
		}

		filterItems = resultList;
		return filterItems;
	}

	/**
	 * Returns at once; colorScore and the other color fields change only inside the task, so read
	 * them after onScoreReady. AsyncTask.execute must be called from the main thread.
	 */
	public void startColorScoring(ScoreListener listener)
	{
		this.listener = listener;
		new ScoreTask().execute();
	}

	/**
	 * Sums whichever parts have been computed so far; parts not yet run contribute 0.
	 */
	public long totalScore()
	{
		return basicScore + filterScore + colorScore;
	}

	/**
	 * Orders combinations by points, highest first. Ties compare as 0, and Collections.sort is
	 * stable, so tied combinations keep their database order.
	 */
	static class CombinationComparator implements Comparator<ColorCombination>
	{
		@Override
		public int compare(ColorCombination o1, ColorCombination o2)
		{
			return o1.getPoints() > o2.getPoints() ? -1 : o1.getPoints() < o2.getPoints() ? 1 : 0;
		}
	}

	private class ScoreTask extends AsyncTask<Void, Integer, ArrayList<ScoreItem>>
	{
		@Override
		protected ArrayList<ScoreItem> doInBackground(Void... params)
		{
			// Runs off the main thread, so it writes the color fields before onPostExecute hands
			// the rows to the listener.
			return computeColorScores(params);
		}

		@Override
		protected void onPostExecute(ArrayList<ScoreItem> scoreItems)
		{
			deliverResult(scoreItems);
		}

		/**
		 * Collects painted ids and scores each distinct color. It then scores the best
		 * combinations and adds bonuses for leftover colors, color spread, complementary hue pairs
		 * and the no-combination case.
		 */
		protected ArrayList<ScoreItem> computeColorScores(Void... _params)
		{
			AppLog.error("==================================================\n색상 점수");
			ArrayList<ScoreItem> result = new ArrayList<ScoreItem>();

			ArrayList<Integer> paintedColors = new ArrayList<Integer>();

			// Null arrays are treated as empty. paintedColors keeps duplicates, one entry per
			// painted region, for the counts below.
			if(!ObjectUtils.isNull(colorIds))
			{
				for(int colorId : colorIds)
				{
					if(colorId != 0)
					{
						paintedColors.add(colorId);
					}
				}
			}

			if(!ObjectUtils.isNull(patternIds))
			{
				for(int colorId : patternIds)
				{
					if(colorId != 0)
					{
						paintedColors.add(colorId);
					}
				}
			}

			// Distinct ids. unusedColors starts as every distinct id and loses each color that
			// appears in a qualifying combination.
			HashSet<Integer> set = new HashSet<Integer>(paintedColors);

			long score = 0;
			int temp;

			ArrayList<WorkColor> colors = new ArrayList<WorkColor>();
			ArrayList<Integer> unusedColors = new ArrayList<Integer>(set);

			AppLog.error("본격적인 분석 시작 =======>");
			HashSet<Integer> paletteSet = new HashSet<Integer>();
			int totalColorCount = 0;
			int maxColorCount = 0;
			int basicCount = 0;
			int patternCount = 0;
			for(Integer id : set)
			{
				// Counts regions per color, e.g. ids [3,3,5] give count 2 for id 3, total 3 and
				// max 2.
				int count = Collections.frequency(paintedColors, id);
				totalColorCount += count;
				maxColorCount = Math.max(maxColorCount, count);

				WorkColor color = colorManager.getColorById(id);
				colors.add(color);

				paletteSet.add(color.getPaletteSeq());

				ArrayList<WorkColor> colorList = new ArrayList<WorkColor>();
				colorList.add(color);

				// Image patterns earn 300 each and every other color type earns 10.
				if(color.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN)
				{
					patternCount++;
					if(patternCount <= MAX_COLOR_MATERIAL_COUNT)
					{
						result.add(new ScoreItem(
							AndroidUtils.getString2(R.string.score_pattern_color_use) + " +" + PER_PATTERN_COLOR, PER_PATTERN_COLOR,
							colorList));
					}
				}
				else
				{
					basicCount++;
					if(basicCount <= MAX_COLOR_MATERIAL_COUNT)
					{
						result.add(new ScoreItem(
							AndroidUtils.getString2(R.string.score_basic_color_use) + " +" + PER_BASIC_COLOR, PER_BASIC_COLOR,
							colorList));
					}
				}

				// Offers each distinct color to every combination; each combination is evaluated
				// only after all colors are added.
				for(ColorCombination comb : allCombinations)
				{
					comb.addColor(color);
				}
			}

			paletteIds = new ArrayList<Integer>(paletteSet);

			//<---------- 일반 색상 점수
			temp = basicCount * PER_BASIC_COLOR;
			basicColorCount = basicCount;
			basicColorScore = temp;
			// basicCount covers all distinct non-pattern colors, so the score exceeds the rows
			// shown once more than 15 are used.
			score += temp;

			AppLog.error(
				String.format(Locale.KOREA, "일반 색상 점수 : 일반 색상 점수 : %d * %d = %d", PER_BASIC_COLOR, basicColorCount,
							  basicColorScore));


			//<---------- 패턴 색상 점수
			temp = patternCount * PER_PATTERN_COLOR;
			patternColorCount = patternCount;
			patternColorScore = temp;
			score += temp;

			AppLog.error(String.format(Locale.KOREA, "패턴 색상 점수 : %d * %d = %d", PER_PATTERN_COLOR, patternColorCount,
									   patternColorScore));

			// Only combinations with at least two valid colors qualify.
			ArrayList<ColorCombination> _combinations = new ArrayList<ColorCombination>();
			for(ColorCombination combination : allCombinations)
			{
				combination.updateValidColors();
				if(combination.getValidCount() >= 2)
				{
					ArrayList<WorkColor> combColors = combination.getNonEmptyColors();
					for(WorkColor color : combColors)
					{
						// The Integer cast selects remove(Object) rather than remove(int index),
						// so the color id is removed by value.
						unusedColors.remove((Integer)color.getColorSeq());
					}

					_combinations.add(combination);
				}
			}

			// Sorting first makes the 30-item cap below keep the highest-scoring combinations.
			Collections.sort(_combinations, new CombinationComparator());

			selectedCombinations = new ArrayList<ColorCombination>();
			int count = 0;
			int combinationScore = 0;
			for(ColorCombination combination : _combinations)
			{
				if(count >= MAX_COMBINATION_COUNT)
				{
					break;
				}

				int validCount = combination.getValidCount();
				int comScore = combination.getPoints();
				combinationScore += comScore;
				score += comScore;

				count++;

				ArrayList<WorkColor> combColors = combination.getNonEmptyColors();

				if(count <= MAX_COLOR_MATERIAL_COUNT) {
					result.add(
						new ScoreItem(
							AndroidUtils.getString2(R.string.score_combination) + "-" + validCount + " +" + comScore,
							comScore, combColors));
				}

				selectedCombinations.add(combination);
			}

			AppLog
				.error(String.format(Locale.KOREA, "콤비네이션 점수 : %d개 총 %d점", count, combinationScore));


			// With 10 or more leftover colors the abstruse bonus applies, with 5 or fewer the
			// restrained bonus applies, and 6 to 9 earn neither.
			int tmpUnusedCount = unusedColors.size();
			//<---------- 난해한 색채
			if(tmpUnusedCount >= 10)
			{
				abstruseScore = ABSTRUSE_SCORE;
				AppLog.error(String.format(Locale.KOREA, "난해한 색채 (%d) : %d", tmpUnusedCount, abstruseScore));
				score += abstruseScore;
				result
					.add(new ScoreItem(
						AndroidUtils.getString2(R.string.score_abstruse) + " +" + abstruseScore, abstruseScore));

			}
			//<---------- 절제된 색채
			else if(tmpUnusedCount <= 5)
			{
				resectedScore = RESECTED_SCORE;
				AppLog.error(String.format(Locale.KOREA, "절제된 색채 (%d) : %d", tmpUnusedCount, resectedScore));
				score += resectedScore;
				result
					.add(new ScoreItem(
						AndroidUtils.getString2(R.string.score_resected) + " +" + resectedScore, resectedScore));
			}

			// Share of painted regions taken by the most-used color. E.g. 6 of 10 gives 0.6, the
			// simple bonus, and 1 of 10 gives 0.1, the harmony bonus. With nothing painted this is
			// 0/0 = NaN, so both comparisons fail.
			float colorRatio = (float)(maxColorCount) / totalColorCount;

			//<---------- 심플한 색채
			if(colorRatio >= 0.6F)
			{
				simpleScore = SIMPLE_SCORE;
				AppLog.error(String.format(Locale.KOREA, "심플한 색채 (%f) : %d", colorRatio, simpleScore));
				score += simpleScore;
				result
					.add(new ScoreItem(AndroidUtils.getString2(R.string.score_simple) + " +" + simpleScore, simpleScore));
			}
			//<---------- 조화로운 색채
			else if(colorRatio <= 0.15F)
			{
				harmonyScore = HARMONY_SCORE;
				AppLog.error(String.format(Locale.KOREA, "조화로운 색채 (%f) : %d", colorRatio, harmonyScore));
				score += harmonyScore;
				result
					.add(new ScoreItem(AndroidUtils.getString2(R.string.score_harmony) + " +" + harmonyScore, harmonyScore));
			}


			//<---------- 강렬한 색채
			int intenseColorCount = 0;
			// Visits each unordered pair once (j starts at i + 1), and both colors must pass
			// isVisibleEnough.
			for(int i = 0 ; i < colors.size() ; i++)
			{
				WorkColor color1 = colors.get(i);

				if(color1.isVisibleEnough())
				{
					int hue = color1.getHue();
					for(int j = i + 1 ; j < colors.size() ; j++)
					{
						WorkColor color2 = colors.get(j);

						if(color2.isVisibleEnough())
						{
							int diff = Math.abs(hue - color2.getHue());
							//noinspection ConstantConditions
							if(diff >= 180 - INTENSE_THRESHOLD && diff <= 180 + INTENSE_THRESHOLD)
							{
								intenseColorCount++;
								score += PER_INTENSE_COLOR;

								if(intenseColorCount <= MAX_COLOR_MATERIAL_COUNT) {
									ArrayList<WorkColor> temp2 = new ArrayList<WorkColor>();
									temp2.add(color1);
									temp2.add(color2);
									result.add(
										new ScoreItem(AndroidUtils.getString2(R.string.score_intense) + " +" + PER_INTENSE_COLOR,
											PER_INTENSE_COLOR, temp2));
								}
							}
						}
					}
				}
			}

			intenseCount = intenseColorCount;
			// Counts every matching pair, including those past the displayed-row cap.
			intenseScore = PER_INTENSE_COLOR * intenseColorCount;


			//<---------- 독창적 색채
			if(count == 0 && basicCount + patternCount > 4)
			{
				// Awarded only when no combination was scored and more than four distinct colors
				// were used.
				soloScore = SOLO_SCORE;
				AppLog.error(String.format(Locale.KOREA, "독창적 색채 : %d", soloScore));
				score += soloScore;
				result.add(
					new ScoreItem(AndroidUtils.getString2(R.string.score_intense) + " +" + soloScore, soloScore));
			}

			AppLog.error("총점 : " + score);
			AppLog.error("======================끝==========================");

			// Set before the total is logged so totalScore includes this pass.
			colorScore = score;
			colorItems = result;

			AppLog.error("전체 총점 : " + totalScore());

			return colorItems;
		}

		/**
		 * Runs on the main thread. With no listener the rows remain available only through the
		 * fields.
		 */
		protected void deliverResult(ArrayList<ScoreItem> value)
		{
			super.onPostExecute(value);

			if(!ObjectUtils.isNull(listener))
			{
				listener.onScoreReady(value);
			}
		}
	}
}
