/*
 * Response whose inf wraps the course list in a nested holder. Reading the courses therefore takes
 * getInf().getCourse(), and each step returns null until a setter fills it.
 */
package com.brilemex.child.entity;

import java.util.List;

public class ResultTrainingCourseList extends ResultBase {

    private CourseListInf inf;

    public CourseListInf getInf() {
        return inf;
    }

    public void setInf(CourseListInf inf) {
        this.inf = inf;
    }

    public static class CourseListInf {

        private List<TrainingCourse> course;

        public List<TrainingCourse> getCourse() {
            return course;
        }

        public void setCourse(List<TrainingCourse> course) {
            this.course = course;
        }
    }
}
